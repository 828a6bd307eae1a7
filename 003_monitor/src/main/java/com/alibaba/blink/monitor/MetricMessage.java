/*
 * Holds one metric sample (name, timestamp, value, tags) and converts it to and from a UTF-8 text
 * line of the form "name timestamp value k=v ...". serialize writes the fields in that order from
 * the current state. deserialize splits the line on single spaces, requires at least three tokens
 * and reads tags from the fourth token on. It treats a timestamp whose upper 32 bits are all zero
 * as seconds and converts it to milliseconds.
 */
package com.alibaba.blink.monitor;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.flink.util.Preconditions;

/**
 * Message wrapper for metrics reporting.
 */
public class MetricMessage {
	/**
	 * Minimum token count: name, timestamp and value; any further tokens are tags.
	 */
	private static final int EMPTY_TAGS_LEN = 3; //message : "metricsName timestamp value (k=v)"

	private String metricsName;
	private long timestamp;
	private double value;
	private Map<String, String> metricsTags;

	public MetricMessage() {
	}

	public MetricMessage(String metricsName, long timeStamp, double value, Map<String, String> metricsTags) {
		this.metricsName = metricsName;
		this.timestamp = timeStamp;
		this.value = value;
		this.metricsTags = metricsTags;
	}

	public String getMetricsName() {
		return metricsName;
	}

	public void setMetricsTags(Map<String, String> metricsTags) {
		this.metricsTags = metricsTags;
	}

	public void setMetricsName(String metricsName) {
		this.metricsName = metricsName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Map<String, String> getMetricsTags() {
		return metricsTags;
	}

	/**
	 * metricsTags must be set first, because the no-argument constructor leaves it null. Tags
	 * follow the map's iteration order. A name, key or value containing a space or '=' will not
	 * parse back.
	 */
	public byte[] serialize() {
		StringJoiner stringJoiner = new StringJoiner(" ");
		stringJoiner.add(metricsName).add(String.valueOf(timestamp)).add(String.valueOf(value));
		for (Map.Entry<String, String> entry : metricsTags.entrySet()) {
			stringJoiner.add(entry.getKey() + "=" + entry.getValue());
		}
		return stringJoiner.toString().getBytes(StandardCharsets.UTF_8);
	}

	public static MetricMessage deserialize(byte[] message) {
		String string = new String(message, StandardCharsets.UTF_8);
		String[] strings = string.split(" ");
		// Splitting on single spaces turns doubled spaces into empty tokens, which then fail
		// number parsing or the tag check.
		Preconditions.checkArgument(strings.length >= EMPTY_TAGS_LEN, "Message without expected content: " + string);
		// change to mills
		long timestamp = toMillisecond(Long.valueOf(strings[1]));
		// Exactly three tokens yields an immutable empty tag map.
		if (strings.length > EMPTY_TAGS_LEN) {
			Map<String, String> metricsTags = new HashMap<>(strings.length - EMPTY_TAGS_LEN);
			for (int i = EMPTY_TAGS_LEN; i < strings.length; i++) {
				// Each tag must split into exactly two parts, so "k=" or "a=b=c" fails the check.
				final String[] tag = strings[i].split("=");
				Preconditions.checkArgument(tag.length == 2, "Unexpected tag: " + strings[i]);
				metricsTags.put(tag[0], tag[1]);
			}
			return new MetricMessage(
					strings[0], timestamp, Double.valueOf(strings[2]), metricsTags
			);
		} else {
			return new MetricMessage(
					strings[0], timestamp, Double.valueOf(strings[2]), Collections.emptyMap()
			);
		}

	}

	private static final long MILLIE_SECOND_BITS = 0xFFFFFFFF00000000L;

	/**
	 * Any bit set above the low 32 keeps the value as milliseconds; 1600000000 is below 2^32, so
	 * it becomes 1600000000000.
	 */
	private static long toMillisecond(long timestamp) {
		return isMillisecond(timestamp) ? timestamp : timestamp * 1000L;
	}

	private static boolean isMillisecond(long timestamp) {
		return (timestamp & MILLIE_SECOND_BITS) != 0L;
	}

	@Override
	public String toString() {
		return "MetricMessage{" +
				"metricsName='" + metricsName + '\'' +
				", timestamp=" + timestamp +
				", value=" + value +
				", metricsTags=" + metricsTags +
				'}';
	}
}
