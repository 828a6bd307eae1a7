/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.Field: a named, typed field of a
 * record schema.
 */
package com.aliyun.datahub.client.model;

import java.io.Serializable;

/**
 * A named, typed field.
 */
public class Field implements Serializable {

	private final String name;
	private final FieldType type;

	public Field(String name, FieldType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}
}
