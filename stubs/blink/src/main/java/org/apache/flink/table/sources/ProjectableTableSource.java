/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.ProjectableTableSource: a source
 * that can give only some of its columns.
 */
package org.apache.flink.table.sources;

/**
 * A table source that can read only the columns a query uses.
 */
public interface ProjectableTableSource {

	/**
	 * A copy of the source that gives only the columns at these positions, in this order.
	 */
	TableSource projectFields(int[] fields);
}
