/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.LookupableTableSource: a table
 * source that a stream can join by key (a dimension table).
 */
package org.apache.flink.table.sources;

import org.apache.flink.table.api.functions.AsyncTableFunction;
import org.apache.flink.table.functions.TableFunction;

/**
 * A table source whose rows can be looked up by key, synchronously or asynchronously.
 */
public interface LookupableTableSource<T> extends TableSource {

	TableFunction<T> getLookupFunction(int[] lookupKeys);

	AsyncTableFunction<T> getAsyncLookupFunction(int[] lookupKeys);

	LookupConfig getLookupConfig();
}
