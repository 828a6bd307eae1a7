/*
 * Creates a TDDLSinkBuilder already holding this schema and the four required properties
 * "appName", "tableName", "ak" and "sk". The values are stored as given, with no check for null or
 * blank values.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class TDDLSinkConstructor {

	private Schema schema;

	public TDDLSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	public TDDLSinkBuilder construct(String appName, String tableName, String ak, String sk) {
		TDDLSinkBuilder tddlSink = new TDDLSinkBuilder();
		tddlSink.withSchema(schema);
		tddlSink.setProperty("appName", appName);
		tddlSink.setProperty("tableName", tableName);
		tddlSink.setProperty("ak", ak);
		tddlSink.setProperty("sk", sk);
		return tddlSink;
	}
}
