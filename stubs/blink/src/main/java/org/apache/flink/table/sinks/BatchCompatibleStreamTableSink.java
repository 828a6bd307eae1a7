/*
 * Stand-in for the stream engine's org.apache.flink.table.sinks.BatchCompatibleStreamTableSink: a
 * stream table sink that a batch job can also write.
 */
package org.apache.flink.table.sinks;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;

/**
 * A table sink that also takes a bounded stream of records of type T.
 */
public interface BatchCompatibleStreamTableSink<T> extends TableSink<T> {

	DataStreamSink<?> emitBoundedStream(DataStream<T> boundedStream);
}
