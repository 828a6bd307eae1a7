/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.BatchTableSource: a table source
 * that gives a bounded stream of T.
 */
package org.apache.flink.table.sources;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;

/**
 * A table source that gives a bounded stream of records of type T, for batch jobs.
 */
public interface BatchTableSource<T> extends TableSource {

	DataStream<T> getBoundedStream(StreamExecutionEnvironment execEnv);
}
