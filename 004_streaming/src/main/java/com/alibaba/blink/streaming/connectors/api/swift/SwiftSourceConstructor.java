/*
 * Creates a SwiftSourceBuilder already holding this schema and the required "topic" and "swiftZk"
 * properties. Callers then add optional tuning settings and call build().
 */
package com.alibaba.blink.streaming.connectors.api.swift;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class SwiftSourceConstructor {

	private Schema schema;

	public SwiftSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	public SwiftSourceBuilder construct(String topic, String swiftZk) {
		SwiftSourceBuilder swiftSource = new SwiftSourceBuilder();
		swiftSource.withSchema(schema);
		swiftSource.setProperty("topic", topic);
		swiftSource.setProperty("swiftZk", swiftZk);
		return swiftSource;
	}
}
