/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.TableSource: a table source
 * described by DataTypes.
 */
package org.apache.flink.table.sources;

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
	 * Text that describes the source in a plan.
	 */
	String explainSource();

	/**
	 * Statistics of the table, or null when unknown.
	 */
	TableStats getTableStats();
}
