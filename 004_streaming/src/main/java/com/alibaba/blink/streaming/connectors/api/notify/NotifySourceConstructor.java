package com.alibaba.blink.streaming.connectors.api.notify;

import com.alibaba.blink.streaming.connectors.api.Schema;

/**
 * Creates Notify source builders that all share the schema given here.
 */
public class NotifySourceConstructor {
	private Schema schema;

	public NotifySourceConstructor(Schema schema) {
		this.schema = schema;
	}

	/**
	 * Both arguments are stored as given under "topic" and "groupId".
	 */
	public NotifySourceBuilder construct(String topic, String groupId) {
		NotifySourceBuilder builder = new NotifySourceBuilder();
		builder.withSchema(schema);
		builder.setProperty("topic", topic);
		builder.setProperty("groupId", groupId);
		return builder;
	}
}
