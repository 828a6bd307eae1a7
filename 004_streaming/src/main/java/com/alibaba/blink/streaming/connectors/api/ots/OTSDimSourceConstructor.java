package com.alibaba.blink.streaming.connectors.api.ots;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.Preconditions;

public class OTSDimSourceConstructor {

	private Schema schema;

	public OTSDimSourceConstructor(Schema schema) {
		// A dimension source is looked up by key, so a null or empty primary key fails fast here
		// instead of at query time.
		Preconditions.checkArgument(schema.primaryKey() != null && schema.primaryKey().length > 0, "DimSource must have primary key");
		this.schema = schema;
	}

	/**
	 * The local is named like a sink builder but holds a dimension source builder.
	 */
	public OTSDimSourceBuilder construct(String instanceName, String tableName, String endPoint, String accessId, String accessKey) {
		OTSDimSourceBuilder otsSinkBuilder = new OTSDimSourceBuilder();
		otsSinkBuilder.withSchema(schema);

		otsSinkBuilder.setProperty("instanceName", instanceName);
		otsSinkBuilder.setProperty("tableName", tableName);
		otsSinkBuilder.setProperty("endPoint", endPoint);
		otsSinkBuilder.setProperty("accessId", accessId);
		otsSinkBuilder.setProperty("accessKey", accessKey);

		return otsSinkBuilder;
	}
}
