/*
 * Checks that rowToStringArray turns one row of eight column types into COPY text values, covering
 * quoting, null and empty strings, decimals, dates, bytes and arrays.
 */
package com.alibaba.blink.connectors.hologres.table.sink;

import java.math.BigDecimal;
import java.sql.Date;

import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.types.Row;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * The COPY values of the bulk load.
 */
public class RowSerializationUtilTest {

	@Test
	public void csvQuotingAndNull() {
		DataType[] types = {DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, new DecimalType(10, 2),
			DataTypes.DATE, DataTypes.BYTE_ARRAY, new ArrayType(DataTypes.STRING)};
		Row row = Row.of("plain text", "a,b|\"c\"\nd", "", null, new BigDecimal("1E+3"), Date.valueOf("2020-02-29"),
			new byte[]{10, -1}, new String[]{"x", "y z", null, "q\"\\"});
		// A value with a comma, pipe, quote or newline is quoted, with inner quotes doubled. An
		// empty string becomes "" while null becomes an empty value. 1E+3 prints as plain 1000,
		// bytes 10 and -1 become \x0aff, and array elements that are null print as NULL.
		assertArrayEquals(new String[]{"plain text", "\"a,b|\"\"c\"\"\nd\"", "\"\"", "", "1000", "2020-02-29", "\"\\x0aff\"",
			"\"{x,\"\"y z\"\",NULL,\"\"q\\\"\"\\\\\"\"}\""}, RowSerializationUtil.rowToStringArray(row, types));
	}
}
