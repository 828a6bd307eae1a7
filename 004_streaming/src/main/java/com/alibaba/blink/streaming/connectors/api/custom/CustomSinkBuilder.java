package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.generic.GenericSinkBuilder;

/**
 * Builder of a sink implemented by a user class: the generic sink builder of type "custom".
 */
public class CustomSinkBuilder extends GenericSinkBuilder {

	/**
	 * "custom" is the connector type this builder reports.
	 */
	CustomSinkBuilder() {
		super("custom");
	}

	/**
	 * Package-private, so only classes in this package set the schema. Returns this for chaining.
	 */
	CustomSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}
}
