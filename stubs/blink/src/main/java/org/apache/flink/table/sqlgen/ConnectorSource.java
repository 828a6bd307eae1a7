/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.ConnectorSource: a table source
 * built by a connector's source builder.
 */
package org.apache.flink.table.sqlgen;

import org.apache.flink.table.sources.TableSource;

/**
 * A table source of records of type T that knows the builder it came from.
 */
public interface ConnectorSource<T> extends TableSource {

	SourceBuilder getSourceBuilder();
}
