/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.StreamTableSourceFactory.
 */
package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sources.StreamTableSource;

/**
 * Creates a stream table source from a table's properties.
 */
public interface StreamTableSourceFactory<T> extends TableFactory {

	StreamTableSource<T> createStreamTableSource(Map<String, String> properties);
}
