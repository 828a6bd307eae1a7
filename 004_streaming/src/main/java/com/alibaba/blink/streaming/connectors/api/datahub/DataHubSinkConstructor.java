/*
 * Turns DataHub connection arguments into a sink builder that carries the shared schema and one
 * property per argument.
 */
package com.alibaba.blink.streaming.connectors.api.datahub;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates DataHub sink builders that all share the schema given here.
 */
public class DataHubSinkConstructor {
	private Schema schema;

	public DataHubSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * No argument is checked: each is passed to setProperty as given. Each call creates a new
	 * builder, so builders from one constructor share only the schema object.
	 */
	public DataHubSinkBuilder construct(String endPoint, String project, String topic, String accessId, String accessKey) {
		DataHubSinkBuilder builder = new DataHubSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("endPoint", endPoint);
		builder.setProperty("project", project);
		builder.setProperty("topic", topic);
		builder.setProperty("accessId", accessId);
		builder.setProperty("accessKey", accessKey);
		return builder;
	}
}
