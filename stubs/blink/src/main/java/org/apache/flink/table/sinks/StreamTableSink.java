/*
 * Stand-in for the stream engine's org.apache.flink.table.sinks.StreamTableSink: a table sink
 * written by a stream.
 */
package org.apache.flink.table.sinks;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;

/**
 * A table sink that takes a stream of records of type T.
 */
public interface StreamTableSink<T> extends TableSink<T> {

	DataStreamSink<?> emitDataStream(DataStream<T> dataStream);
}
