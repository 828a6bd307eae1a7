/*
 * Starts a TT source configuration: each construct call yields a fresh builder holding the topic,
 * access id and access key properties plus the schema given at construction.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class TTSourceConstructor {

	private Schema schema;

	public TTSourceConstructor(Schema fieldSchema) {
		this.schema = fieldSchema;
	}

	public TTSourceBuilder construct(String topic, String accessId, String accessKey) {
		TTSourceBuilder result = new TTSourceBuilder();
		result.setProperty("topic", topic);
		result.setProperty("accessId", accessId);
		result.setProperty("accessKey", accessKey);
		result.withSchema(schema);
		return result;
	}
}
