/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.RecordSchema: the fields of a
 * topic's tuple records.
 */
package com.aliyun.datahub.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a tuple record, in order.
 */
public class RecordSchema implements Serializable {

	private final List<Field> fields = new ArrayList<>();

	public RecordSchema addField(Field field) {
		fields.add(field);
		return this;
	}

	public List<Field> getFields() {
		return fields;
	}
}
