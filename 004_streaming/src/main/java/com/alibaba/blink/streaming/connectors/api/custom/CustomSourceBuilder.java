package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.generic.GenericSourceBuilder;

/**
 * Builder of a source implemented by a user class: the generic source builder of type "custom".
 */
public class CustomSourceBuilder extends GenericSourceBuilder {

	/**
	 * "custom" is the connector type this builder reports.
	 */
	CustomSourceBuilder() {
		super("custom");
	}

	/**
	 * Package-private, so only classes in this package set the schema. Returns this for chaining.
	 */
	CustomSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}
}
