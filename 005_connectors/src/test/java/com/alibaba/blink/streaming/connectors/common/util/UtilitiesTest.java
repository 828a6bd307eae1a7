/*
 * Checks three helpers: StringSerializer's conversion of text to a value per ValueType,
 * TpsLimitUtils' wait, and UserParamMap's conversion to TableProperties.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import com.alibaba.blink.streaming.connector.hbase.utils.ByteSerializer.ValueType;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collections;

import org.apache.flink.table.util.TableProperties;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UtilitiesTest {

	@Test
	public void testStringSerializer() {
		assertEquals(42, StringSerializer.deserialize("42", ValueType.V_Integer));
		assertEquals((byte) 'a', StringSerializer.deserialize("a", ValueType.V_Byte));
		// "0" reads as false and "TRUE" as true; "yes" is rejected further down with
		// IllegalArgumentException.
		assertEquals(false, StringSerializer.deserialize("0", ValueType.V_Boolean));
		assertEquals(true, StringSerializer.deserialize("TRUE", ValueType.V_Boolean));
		// A timestamp text may be either epoch milliseconds or a date-time.
		assertEquals(new Timestamp(1000), StringSerializer.deserialize("1000", ValueType.V_Timestamp));
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), StringSerializer.deserialize("2020-01-02 03:04:05", ValueType.V_Timestamp));
		assertEquals(new BigDecimal("1.50"), StringSerializer.deserialize("1.50", ValueType.V_BigDecimal));
		// A text in the given null-literal set yields null, and so does a null text.
		assertNull(StringSerializer.deserialize("\\N", ValueType.V_String, Collections.singleton("\\N")));
		assertNull(StringSerializer.deserialize(null, ValueType.V_Long));
		try {
			StringSerializer.deserialize("yes", ValueType.V_Boolean);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("yes is not a boolean"));
		}
	}

	@Test
	public void testTpsLimitWaitsUntilUnderTheLimit() {
		// Start is one second in the past; the assertion expects the call to return between 1.5
		// and 2.5 seconds after that start.
		long start = System.currentTimeMillis() - 1000;
		TpsLimitUtils.limitTps(100, 1, start, 150);
		long elapsed = System.currentTimeMillis() - start;
		assertTrue(elapsed + " ms", elapsed >= 1500 && elapsed < 2500);
	}

	@Test
	public void testUserParamMapToTableProperties() {
		TableProperties properties = new UserParamMap().add("topic", "t1").toTableProperties();
		// A missing key falls back to the default that is passed in.
		assertEquals("t1", properties.getString("topic", null));
		assertEquals("d", properties.getString("missing", "d"));
	}
}
