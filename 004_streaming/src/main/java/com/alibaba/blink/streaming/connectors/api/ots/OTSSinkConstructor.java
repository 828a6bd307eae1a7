/*
 * Turns table store connection arguments into a sink builder that carries the shared schema and
 * one property per argument.
 */
package com.alibaba.blink.streaming.connectors.api.ots;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates OTS sink builders that all share the schema given here.
 */
public class OTSSinkConstructor {
	private Schema schema;

	public OTSSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Arguments are passed to setProperty as given, with no blank check. Each call creates a new
	 * builder, and builders share only the schema object.
	 */
	public OTSSinkBuilder construct(String instanceName, String tableName, String endPoint, String accessId, String accessKey) {
		OTSSinkBuilder builder = new OTSSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("instanceName", instanceName);
		builder.setProperty("tableName", tableName);
		builder.setProperty("endPoint", endPoint);
		builder.setProperty("accessId", accessId);
		builder.setProperty("accessKey", accessKey);
		return builder;
	}
}
