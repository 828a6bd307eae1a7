/*
 * Builds the demo source over an eleven-column schema and reads twenty rows from the single split
 * of subtask 0 of 1. For each row it checks the arity, the types of columns 4 and 10, the dotted
 * form of column 7 and the value set of column 5.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.InternalType;
import org.apache.flink.types.Row;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The demo source's reader gives rows of the 11 generated columns.
 */
public class DemoDataSourceTest {

	@Test
	public void generatedRows() throws Exception {
		InternalType s = DataTypes.STRING;
		RichTableSchema schema = new RichTableSchema(new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k"},
			new InternalType[]{DataTypes.LONG, s, DataTypes.LONG, s, new DecimalType(10, 2), s, s, s, s, s, DataTypes.TIMESTAMP});
		// The produced type must have one field per schema column.
		DemoSource source = (DemoSource) new DemoDataSource("demo", schema).getSourceFunction();
		assertEquals(schema.getColumnNames().length, source.getProducedType().getArity());
		RecordReader<Row, Long> reader = source.createReader(null);
		// One subtask at index 0, opening the first split it is given.
		reader.open(source.createInputSplitsForCurrentSubTask(1, 0)[0], null);
		for (int i = 0; i < 20; i++) {
			// A reader that ends early yields null, and the arity check then fails with a
			// NullPointerException.
			Row row = reader.next() ? reader.getMessage() : null;
			assertEquals(11, row.getArity());
			assertTrue(row.getField(4) instanceof BigDecimal && row.getField(10) instanceof Timestamp);
			// Column 7 must be four dot-separated digit groups.
			assertTrue(row.getField(7).toString().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
			// Column 5 must be one of these three names.
			assertTrue(Arrays.asList("北京市", "浙江省", "广东省").contains(row.getField(5)));
		}
	}
}
