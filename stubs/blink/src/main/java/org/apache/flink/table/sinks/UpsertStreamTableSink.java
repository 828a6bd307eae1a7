/*
 * Stand-in for the stream engine's org.apache.flink.table.sinks.UpsertStreamTableSink: a sink
 * taking (flag, record) pairs, true for an upsert and false for a delete.
 */
package org.apache.flink.table.sinks;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.types.DataType;

/**
 * A sink of upserts and deletes of records of type T.
 */
public interface UpsertStreamTableSink<T> extends StreamTableSink<Tuple2<Boolean, T>> {

	/**
	 * The unique key fields of the table written, as the engine found them.
	 */
	void setKeyFields(String[] keys);

	void setIsAppendOnly(Boolean isAppendOnly);

	/**
	 * Type of the records within the pairs.
	 */
	DataType getRecordType();
}
