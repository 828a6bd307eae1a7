package com.alibaba.blink.connectors.hologres.table.sink;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.types.Row;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The COPY values of the bulk load, and which subtask writes which shard.
 */
public class RowSerializationUtilTest {

	@Test
	public void csvQuotingAndNull() {
		DataType[] types = {DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, new DecimalType(10, 2),
			DataTypes.DATE, DataTypes.BYTE_ARRAY, new ArrayType(DataTypes.STRING)};
		Row row = Row.of("plain text", "a,b|\"c\"\nd", "", null, new BigDecimal("1E+3"), Date.valueOf("2020-02-29"),
			new byte[]{10, -1}, new String[]{"x", "y z", null, "q\"\\"});
		assertArrayEquals(new String[]{"plain text", "\"a,b|\"\"c\"\"\nd\"", "\"\"", "", "1000", "2020-02-29", "\"\\x0aff\"",
			"\"{x,\"\"y z\"\",NULL,\"\"q\\\"\"\\\\\"\"}\""}, RowSerializationUtil.rowToStringArray(row, types));
	}

	@Test
	public void shardPartitionerInverse() {
		for (int tasks = 1; tasks <= 5; tasks++) {
			Map<Integer, Integer> subtaskOf = SinkShardPartitionerUtil.getShardIdToSubtaskMap(tasks, 7);
			int shards = 0;
			for (int task = 0; task < tasks; task++) {
				List<Integer> ids = SinkShardPartitionerUtil.getShardIds(task, tasks, 7);
				for (int id : ids) {
					assertEquals(task, (int) subtaskOf.get(id));
				}
				shards += ids.size();
			}
			assertEquals(7, shards);
			assertEquals(7, subtaskOf.size());
		}
	}
}
