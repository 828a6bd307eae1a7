/*
 * Turns database connection arguments into a sink builder that carries the shared schema and one
 * property per argument.
 */
package com.alibaba.blink.streaming.connectors.api.rds;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates RDS sink builders that all share the schema given here.
 */
public class RDSSinkConstructor {
	private Schema schema;

	public RDSSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * The URL and credentials are stored unchecked. Each call creates a new builder that shares
	 * only the schema object.
	 */
	public RDSSinkBuilder construct(String url, String tableName, String userName, String password) {
		RDSSinkBuilder builder = new RDSSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("url", url);
		builder.setProperty("tableName", tableName);
		builder.setProperty("userName", userName);
		builder.setProperty("password", password);
		return builder;
	}
}
