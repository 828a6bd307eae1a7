/*
 * Round-trips Flink internal values through store cells and checks that dates and timestamps
 * survive under default time zones east and west of UTC. The zone test changes the JVM default
 * zone and restores it in finally.
 */
package com.alibaba.blink.connectors.hologres.table.utils;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;

import java.math.BigDecimal;
import java.util.TimeZone;

import org.apache.flink.table.dataformat.BinaryString;
import org.apache.flink.table.dataformat.Decimal;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Internal values to store cells and back (lookup keys and results).
 */
public class HologresUtilsTest {

	@Test
	public void valueConversions() {
		// Internal forms are used here: Date as days since the epoch, Time as milliseconds of the
		// day (3723000 is 1 h 2 min 3 s) and Timestamp as epoch milliseconds. A null ByteArray
		// must come back as null.
		Object[][] cases = {{DataType.String, BinaryString.fromString("abc")}, {DataType.Long, 42L}, {DataType.Boolean, true},
			{DataType.Date, 18321}, {DataType.Time, 3723000}, {DataType.Timestamp, 1600000000123L}, {DataType.ByteArray, null}};
		for (Object[] c : cases) {
			DataType type = (DataType) c[0];
			Cell cell = HologresUtils.internalObjectToHologresValue(c[1], type);
			// The type name labels the failing case.
			assertEquals(type.toString(), c[1], HologresUtils.convertToInternalObject(cell, type));
		}
		// Decimal is checked only from internal value to cell, by reading the cell's BigDecimal.
		Cell decimal = HologresUtils.internalObjectToHologresValue(Decimal.fromBigDecimal(new BigDecimal("12.34")), DataType.BigDecimal);
		assertEquals(new BigDecimal("12.34"), decimal.getDecimal());
	}

	/** Dates and timestamps keep their value east and west of UTC, as key cells and read back. */
	@Test
	public void datesAndTimestampsInZonesOffUtc() {
		// The default zone is saved and restored in finally, so the other tests keep their zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			for (String id : new String[]{"Asia/Shanghai", "America/New_York"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				// One zone ahead of UTC and one behind it. A shift in either direction would move
				// the day or the milliseconds.
				assertEquals(id, Integer.valueOf(18321), HologresUtils.internalObjectToHologresValue(18321, DataType.Date).getInt32());
				assertEquals(id, 18321, HologresUtils.convertToInternalObject(Cell.ofDate(18321), DataType.Date));
				Cell timestamp = HologresUtils.internalObjectToHologresValue(1600000000123L, DataType.Timestamp);
				assertEquals(id, 1600000000123L, HologresUtils.convertToInternalObject(timestamp, DataType.Timestamp));
				// The SQL value of a TIMESTAMP cell must also be the same epoch milliseconds.
				assertEquals(id, 1600000000123L, HologresUtils.getSqlValueByCellType(timestamp, ColumnSchema.Type.TIMESTAMP));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
