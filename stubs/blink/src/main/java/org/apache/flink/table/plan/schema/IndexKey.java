/*
 * Stand-in for the stream engine's org.apache.flink.table.plan.schema.IndexKey (not in Apache
 * Flink 1.5.1): an index of a dimension table, as handed to its lookup function.
 */
package org.apache.flink.table.plan.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of an index (positions in the table's row type) and whether it is unique.
 */
public class IndexKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean unique;
	private final List<Integer> columns;

	private IndexKey(boolean unique, List<Integer> columns) {
		this.unique = unique;
		this.columns = columns;
	}

	public static IndexKey of(boolean unique, int... columns) {
		List<Integer> list = new ArrayList<>();
		for (int column : columns) {
			list.add(column);
		}
		return new IndexKey(unique, list);
	}

	public List<Integer> getDefinedColumns() {
		return columns;
	}

	public boolean isUnique() {
		return unique;
	}
}
