/*
 * Starts a TT sink configuration by creating a builder that carries the shared schema plus the
 * topic and access key properties.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class TTSinkConstructor  {

	private Schema schema;

	public TTSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	public TTSinkBuilder construct(String topic, String accessKey) {
		TTSinkBuilder result = new TTSinkBuilder();
		result.withSchema(schema);
		result.setProperty("topic", topic);
		result.setProperty("accessKey", accessKey);

		return result;
	}

}
