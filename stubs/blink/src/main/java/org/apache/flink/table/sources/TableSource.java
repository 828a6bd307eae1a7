/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.TableSource: a table source
 * described by DataTypes.
 */
package org.apache.flink.table.sources;

import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.types.DataType;

/**
 * A table source.
 */
public interface TableSource {

	/**
	 * Type of the records the source gives.
	 */
	DataType getReturnType();

	/**
	 * Names and types of the table's columns (the sources built by 004 leave them to the engine).
	 */
	default TableSchema getTableSchema() {
		throw new UnsupportedOperationException(getClass().getName() + " gives no table schema");
	}

	/**
	 * Text that describes the source in a plan.
	 */
	String explainSource();

	/**
	 * Statistics of the table, or null when unknown.
	 */
	TableStats getTableStats();
}
