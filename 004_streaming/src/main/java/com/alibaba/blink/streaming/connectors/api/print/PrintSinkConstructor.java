package com.alibaba.blink.streaming.connectors.api.print;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates print sink builders. The schema may be null (Connectors.createSink without a schema);
 * the built sink then takes its fields from configure().
 */
public class PrintSinkConstructor {
	private Schema schema;

	public PrintSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * No properties are set. The builder gets only the schema, which may be null.
	 */
	public PrintSinkBuilder construct() {
		PrintSinkBuilder builder = new PrintSinkBuilder();
		builder.withSchema(schema);
		return builder;
	}
}
