/*
 * Makes HDFS source builders that share the schema passed in; the input path is the only property
 * set here.
 */
package com.alibaba.blink.streaming.connectors.api.hdfs;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * A constructor class for constructing a HDFS source builder.
 */
public class HDFSSourceConstructor {
	private Schema schema;

	public HDFSSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Each call returns a new builder. The path is stored unchecked.
	 */
	public HDFSSourceBuilder construct(String inputPath) {
		HDFSSourceBuilder builder = new HDFSSourceBuilder();
		builder.withSchema(schema);
		builder.setProperty("inputPath", inputPath);
		return builder;
	}
}
