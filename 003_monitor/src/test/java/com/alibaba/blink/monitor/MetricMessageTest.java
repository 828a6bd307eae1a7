/*
 * Checks the text form of a metric message: name, timestamp, value and space-separated key=value
 * tags, written as UTF-8 and parsed back.
 */
package com.alibaba.blink.monitor;

import java.util.Collections;

import org.junit.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

/**
 * Serialize / deserialize of metric lines.
 */
public class MetricMessageTest {

	@Test
	public void roundTripsTheLine() {
		// The non-ASCII tag value shows that serialize and deserialize both use UTF-8.
		byte[] line = new MetricMessage("a.b", 1600000000123L, 2.5, Collections.singletonMap("city", "Zürich")).serialize();
		assertEquals("a.b 1600000000123 2.5 city=Zürich", new String(line, UTF_8));
		MetricMessage back = MetricMessage.deserialize(line);
		assertEquals("a.b", back.getMetricsName());
		assertEquals(1600000000123L, back.getTimestamp());
		assertEquals(2.5, back.getValue(), 0.0);
		assertEquals(Collections.singletonMap("city", "Zürich"), back.getMetricsTags());
	}

	@Test
	public void turnsSecondsIntoMilliseconds() {
		// This timestamp is read as seconds and scaled to milliseconds, so 1500000000 becomes
		// 1500000000000; the millisecond timestamp above is kept as is. A line with no tags gives
		// an empty map.
		MetricMessage message = MetricMessage.deserialize("a.b 1500000000 2.5".getBytes(UTF_8));
		assertEquals(1500000000000L, message.getTimestamp());
		assertEquals(Collections.emptyMap(), message.getMetricsTags());
	}

	/**
	 * A line without its value and a tag with an empty value must both throw
	 * IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void rejectsALineWithoutValue() {
		MetricMessage.deserialize("a.b 1500000000".getBytes(UTF_8));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsATagWithoutValue() {
		MetricMessage.deserialize("a.b 1500000000 1.0 k=".getBytes(UTF_8));
	}
}
