/*
 * Stand-in for the stream engine's org.apache.flink.table.api.TableSchema: names and types of a
 * table's columns.
 */
package org.apache.flink.table.api;

import org.apache.flink.table.types.DataType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column names and types of a table.
 */
public class TableSchema implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final DataType[] columnTypes;

	public TableSchema(String[] columnNames, DataType[] columnTypes) {
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public DataType getType(int columnIndex) {
		return columnTypes[columnIndex];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("TableSchema(");
		for (int i = 0; i < columnNames.length; i++) {
			sb.append(i > 0 ? ", " : "").append(columnNames[i]).append(": ").append(columnTypes[i]);
		}
		return sb.append(")").toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TableSchema && Arrays.equals(columnNames, ((TableSchema) o).columnNames)
			&& Arrays.equals(columnTypes, ((TableSchema) o).columnTypes);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(columnNames) + Arrays.hashCode(columnTypes);
	}

	/**
	 * Adds columns in order.
	 */
	public static class Builder {
		private final List<String> names = new ArrayList<>();
		private final List<DataType> types = new ArrayList<>();

		public Builder field(String name, DataType type) {
			names.add(name);
			types.add(type);
			return this;
		}

		public TableSchema build() {
			return new TableSchema(names.toArray(new String[0]), types.toArray(new DataType[0]));
		}
	}
}
