package com.alibaba.blink.streaming.connectors.api.metaq;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates MetaQ sink builders that all share the schema given here.
 */
public class MetaQSinkConstructor {
	private Schema schema;

	public MetaQSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Both arguments are stored as given under "topic" and "producerGroup".
	 */
	public MetaQSinkBuilder construct(String topic, String producerGroup) {
		MetaQSinkBuilder builder = new MetaQSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("topic", topic);
		builder.setProperty("producerGroup", producerGroup);
		return builder;
	}
}
