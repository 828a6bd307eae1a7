/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.BatchTableSourceFactory.
 */
package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sources.BatchTableSource;

/**
 * Creates a batch table source from a table's properties.
 */
public interface BatchTableSourceFactory<T> extends TableFactory {

	BatchTableSource<T> createBatchTableSource(Map<String, String> properties);
}
