/*
 * Makes MetaQ source builders that carry the shared schema plus the topic and consumer group as
 * properties.
 */
package com.alibaba.blink.streaming.connectors.api.metaq;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates MetaQ source builders that all share the schema given here.
 */
public class MetaQSourceConstructor {
	private Schema schema;

	public MetaQSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Each call returns a new builder, so builders from one constructor share only the schema
	 * object.
	 */
	public MetaQSourceBuilder construct(String topic, String consumerGroup) {
		MetaQSourceBuilder builder = new MetaQSourceBuilder();
		builder.withSchema(schema);
		builder.setProperty("topic", topic);
		builder.setProperty("consumerGroup", consumerGroup);
		return builder;
	}
}
