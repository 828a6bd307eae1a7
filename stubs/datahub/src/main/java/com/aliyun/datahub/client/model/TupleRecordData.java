/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.TupleRecordData: the field values
 * of a tuple record.
 */
package com.aliyun.datahub.client.model;

import com.aliyun.datahub.client.exception.DatahubClientException;

import java.util.List;

/**
 * Values of the fields of a schema; a value must be of its field type's class.
 */
public class TupleRecordData implements RecordData {

	private final RecordSchema schema;
	private final Object[] values;

	public TupleRecordData(RecordSchema schema) {
		this.schema = schema;
		this.values = new Object[schema.getFields().size()];
	}

	@Override
	public RecordSchema getRecordSchema() {
		return schema;
	}

	public void setField(String name, Object value) {
		int i = indexOf(name);
		FieldType type = schema.getFields().get(i).getType();
		if (value != null && !type.valueClass.isInstance(value)) {
			throw new DatahubClientException("field " + name + " of type " + type + " cannot hold " + value.getClass().getName());
		}
		values[i] = value;
	}

	public Object getField(String name) {
		return values[indexOf(name)];
	}

	private int indexOf(String name) {
		List<Field> fields = schema.getFields();
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		throw new DatahubClientException("field not found: " + name);
	}
}
