/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.GenericRow (not in Apache
 * Flink 1.5.1): a BaseRow holding its fields as objects.
 */
package org.apache.flink.table.dataformat;

import org.apache.flink.api.common.typeutils.TypeSerializer;

/**
 * A BaseRow on an array of field objects.
 */
public class GenericRow implements BaseRow {

	private final Object[] fields;

	public GenericRow(int arity) {
		this.fields = new Object[arity];
	}

	@Override
	public int getArity() {
		return fields.length;
	}

	@Override
	public boolean isNullAt(int ordinal) {
		return fields[ordinal] == null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getGeneric(int ordinal, TypeSerializer<T> serializer) {
		return (T) fields[ordinal];
	}

	public void update(int ordinal, Object value) {
		fields[ordinal] = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < fields.length; i++) {
			sb.append(i > 0 ? "," : "").append(fields[i]);
		}
		return sb.append(")").toString();
	}
}
