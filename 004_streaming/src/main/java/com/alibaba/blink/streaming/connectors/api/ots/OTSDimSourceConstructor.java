/*
 * Creates "ots" dimension source builders, but only after checking that the schema names a primary
 * key.
 */
package com.alibaba.blink.streaming.connectors.api.ots;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.Preconditions;

public class OTSDimSourceConstructor {

	private Schema schema;

	public OTSDimSourceConstructor(Schema schema) {
		// A null or empty primary key array fails here with IllegalArgumentException, so no
		// builder can be made from such a schema. A null schema fails with a NullPointerException.
		Preconditions.checkArgument(schema.primaryKey() != null && schema.primaryKey().length > 0, "DimSource must have primary key");
		this.schema = schema;
	}

	/**
	 * Each call returns a new builder that shares the checked schema and stores the five arguments
	 * under matching keys.
	 */
	public OTSDimSourceBuilder construct(String instanceName, String tableName, String endPoint, String accessId, String accessKey) {
		OTSDimSourceBuilder builder = new OTSDimSourceBuilder();
		builder.withSchema(schema);

		builder.setProperty("instanceName", instanceName);
		builder.setProperty("tableName", tableName);
		builder.setProperty("endPoint", endPoint);
		builder.setProperty("accessId", accessId);
		builder.setProperty("accessKey", accessKey);

		return builder;
	}
}
