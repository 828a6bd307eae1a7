/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.ConnectorDimSource: a dimension
 * source built by a connector's dimension source builder.
 */
package org.apache.flink.table.sqlgen;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.StreamTableSource;

/**
 * A dimension source that knows the builder it came from.
 */
public interface ConnectorDimSource<T> extends StreamTableSource<T> {

	DimSourceBuilder getDimSourceBuilder();

	/**
	 * A dimension table offers no statistics.
	 */
	@Override
	default TableStats getTableStats() {
		return null;
	}
}
