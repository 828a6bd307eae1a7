/*
 * Keeps one Schema and, for each requested source type, creates a GenericSourceBuilder already
 * carrying that schema, ready for setProperty calls and build.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class GenericSourceConstructor {
	private Schema schema;
	public GenericSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	public GenericSourceBuilder construct(String sourceType){
		GenericSourceBuilder sourceBuilder = new GenericSourceBuilder(sourceType);
		sourceBuilder.withSchema(this.schema);
		return sourceBuilder;
	}
}
