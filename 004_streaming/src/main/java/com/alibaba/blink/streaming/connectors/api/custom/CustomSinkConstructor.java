package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates builders of a sink implemented by a user class.
 */
public class CustomSinkConstructor {
	private Schema schema;

	public CustomSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * The class name is stored under the property "class" as given. It is not checked here.
	 */
	public CustomSinkBuilder construct(String className) {
		CustomSinkBuilder builder = new CustomSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("class", className);
		return builder;
	}
}
