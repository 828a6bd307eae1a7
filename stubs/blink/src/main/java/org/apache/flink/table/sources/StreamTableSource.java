/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.StreamTableSource: a table source
 * that gives a stream of T.
 */
package org.apache.flink.table.sources;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;

/**
 * A table source that gives a stream of records of type T.
 */
public interface StreamTableSource<T> extends TableSource {

	/**
	 * The stream of the source's records (the dimension sources built by 004 give none).
	 */
	default DataStream<T> getDataStream(StreamExecutionEnvironment execEnv) {
		throw new UnsupportedOperationException(getClass().getName() + " gives no stream");
	}
}
