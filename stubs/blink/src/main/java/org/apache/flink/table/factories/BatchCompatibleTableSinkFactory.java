/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.BatchCompatibleTableSinkFactory.
 */
package org.apache.flink.table.factories;

import java.util.Map;

import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;

/**
 * Creates a table sink a batch job can write, from a table's properties.
 */
public interface BatchCompatibleTableSinkFactory<T> extends TableFactory {

	BatchCompatibleStreamTableSink<T> createBatchCompatibleTableSink(Map<String, String> properties);
}
