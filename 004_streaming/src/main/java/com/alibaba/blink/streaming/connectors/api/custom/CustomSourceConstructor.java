package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates builders of a source implemented by a user class.
 */
public class CustomSourceConstructor {
	private Schema schema;

	public CustomSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * The class name is stored under the property "class" as given. It is not checked here.
	 */
	public CustomSourceBuilder construct(String className) {
		CustomSourceBuilder builder = new CustomSourceBuilder();
		builder.withSchema(schema);
		builder.setProperty("class", className);
		return builder;
	}
}
