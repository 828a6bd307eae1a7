/*
 * Stand-in for the stream engine's org.apache.flink.table.types.RowType: the DataType of a row,
 * made by DataTypes.createRowTypeV2.
 */
package org.apache.flink.table.types;

import java.util.Arrays;

/**
 * Row of named, typed fields.
 */
public class RowType implements InternalType {

	private final DataType[] types;
	private final String[] fieldNames;

	public RowType(DataType[] types, String[] fieldNames) {
		this.types = types;
		this.fieldNames = fieldNames;
	}

	public int getArity() {
		return types.length;
	}

	public DataType[] getFieldTypes() {
		return types;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RowType && Arrays.equals(types, ((RowType) o).types)
			&& Arrays.equals(fieldNames, ((RowType) o).fieldNames);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(types) + Arrays.hashCode(fieldNames);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Row(");
		for (int i = 0; i < types.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(": ").append(types[i]);
		}
		return sb.append(")").toString();
	}
}
