/*
 * Creates a SwiftSinkBuilder already holding this schema and the required "topic" and "swiftZk"
 * properties. Callers then add optional settings and call build().
 */
package com.alibaba.blink.streaming.connectors.api.swift;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class SwiftSinkConstructor {

	private Schema schema;

	public SwiftSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	public SwiftSinkBuilder construct(String topic, String swiftZk) {
		SwiftSinkBuilder swiftSink = new SwiftSinkBuilder();
		swiftSink.withSchema(schema);
		swiftSink.setProperty("topic", topic);
		swiftSink.setProperty("swiftZk", swiftZk);
		return swiftSink;
	}
}
