/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.StreamTableSource: a table source
 * that gives a stream of T.
 */
package org.apache.flink.table.sources;

/**
 * A table source that gives a stream of records of type T.
 */
public interface StreamTableSource<T> extends TableSource {
}
