/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.ConnectorSink: a table sink built
 * by a connector's sink builder.
 */
package org.apache.flink.table.sqlgen;

import org.apache.flink.table.sinks.TableSink;

/**
 * A table sink that knows the builder it came from.
 */
public interface ConnectorSink<T> extends TableSink<T> {

	SinkBuilder getSinkBuilder();
}
