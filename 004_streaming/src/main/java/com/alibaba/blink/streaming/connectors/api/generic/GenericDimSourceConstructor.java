/*
 * Holds one Schema and attaches it to each new GenericDimSourceBuilder, giving callers outside
 * this package a way to reach the package-private withSchema. Every builder it makes shares that
 * same Schema instance.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class GenericDimSourceConstructor {
	private Schema schema;
	public GenericDimSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	public GenericDimSourceBuilder construct(String dimSourceType){
		GenericDimSourceBuilder  dimSourceBuilder = new GenericDimSourceBuilder(dimSourceType);
		dimSourceBuilder.withSchema(this.schema);
		return dimSourceBuilder;
	}
}
