/*
 * Checks once that a schema has a primary key, then hands out new dimension-source builders that
 * carry that schema plus the given connection settings.
 */
package com.alibaba.blink.streaming.connectors.api.rds;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.Preconditions;

/**
 * RDS DimSource Constructor.
 */
public class RDSDimSourceConstructor {
	private Schema schema;

	public RDSDimSourceConstructor(Schema schema) {
		// A null or empty key array fails with IllegalArgumentException; a null schema fails
		// earlier, on the primaryKey call.
		Preconditions.checkArgument(
			schema.primaryKey() != null && schema.primaryKey().length > 0,
			"DimSource must have primary key");
		this.schema = schema;
	}

	public RDSDimSourceBuilder construct(String url, String tableName, String userName, String password) {
		RDSDimSourceBuilder builder = new RDSDimSourceBuilder();
		builder.withSchema(schema);

		builder.setProperty("url", url);
		builder.setProperty("tableName", tableName);
		builder.setProperty("userName", userName);
		builder.setProperty("password", password);
		return builder;
	}
}
