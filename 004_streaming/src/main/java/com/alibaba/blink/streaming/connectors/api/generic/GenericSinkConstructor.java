/*
 * Holds a Schema and attaches that same schema to each GenericSinkBuilder it constructs for the
 * requested sink type.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class GenericSinkConstructor {
	private Schema schema;
	public GenericSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	public GenericSinkBuilder construct(String sinkType){
		GenericSinkBuilder sinkBuilder = new GenericSinkBuilder(sinkType);
		sinkBuilder.withSchema(this.schema);
		return sinkBuilder;
	}
}
