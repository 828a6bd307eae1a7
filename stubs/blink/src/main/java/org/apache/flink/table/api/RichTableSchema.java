/*
 * Stand-in for the stream engine's org.apache.flink.table.api.RichTableSchema: the schema of a
 * table as its DDL gives it, with primary key and header fields.
 */
package org.apache.flink.table.api;

import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.InternalType;
import org.apache.flink.table.types.RowType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Columns (names and types in DDL order), the primary key and the header fields of a table.
 */
public class RichTableSchema implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final InternalType[] columnTypes;
	private final List<String> primaryKeys = new ArrayList<>();
	private final List<String> headerFields = new ArrayList<>();

	public RichTableSchema(String[] columnNames, InternalType[] columnTypes) {
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
	}

	public void setPrimaryKey(String... keys) {
		primaryKeys.clear();
		primaryKeys.addAll(Arrays.asList(keys));
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public InternalType[] getColumnTypes() {
		return columnTypes;
	}

	public List<String> getPrimaryKeys() {
		return primaryKeys;
	}

	/**
	 * Columns filled from a message's header rather than its body.
	 */
	public List<String> getHeaderFields() {
		return headerFields;
	}

	/**
	 * The row type of the table's rows, all columns in order.
	 */
	public RowType getResultType() {
		return new RowType((DataType[]) columnTypes, columnNames);
	}

	public DataType getResultRowType() {
		return getResultType();
	}

	@Override
	public String toString() {
		return getResultType() + " primary key " + primaryKeys;
	}

	/**
	 * A unique index given by column names.
	 */
	public static class UniqueIndex implements Serializable {

		private static final long serialVersionUID = 1L;

		private final List<String> columns;

		public UniqueIndex(List<String> columns) {
			this.columns = columns;
		}

		/**
		 * The index by the positions of its columns in the schema.
		 */
		public IndexKey toIndexKey(RichTableSchema schema) {
			int[] positions = new int[columns.size()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = Arrays.asList(schema.columnNames).indexOf(columns.get(i));
				if (positions[i] < 0) {
					throw new IllegalArgumentException("No column " + columns.get(i) + " in " + schema);
				}
			}
			return IndexKey.of(true, positions);
		}
	}
}
