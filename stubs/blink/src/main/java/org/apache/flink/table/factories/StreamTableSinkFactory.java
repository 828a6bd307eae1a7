/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.StreamTableSinkFactory.
 */
package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sinks.StreamTableSink;

/**
 * Creates a stream table sink from a table's properties.
 */
public interface StreamTableSinkFactory<T> extends TableFactory {

	StreamTableSink<T> createStreamTableSink(Map<String, String> properties);
}
