/*
 * Turns SLS connection arguments into a source builder that carries the shared schema and one
 * property per argument.
 */
package com.alibaba.blink.streaming.connectors.api.sls;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates SLS source builders that all share the schema given here.
 */
public class SLSSourceConstructor {
	private Schema schema;

	public SLSSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * The log store and credentials are passed to setProperty as given. Each call returns a new
	 * builder, and builders share only the schema object.
	 */
	public SLSSourceBuilder construct(String endPoint, String project, String logStore, String accessId, String accessKey) {
		SLSSourceBuilder builder = new SLSSourceBuilder();
		builder.withSchema(schema);
		builder.setProperty("endPoint", endPoint);
		builder.setProperty("project", project);
		builder.setProperty("logStore", logStore);
		builder.setProperty("accessId", accessId);
		builder.setProperty("accessKey", accessKey);
		return builder;
	}
}
