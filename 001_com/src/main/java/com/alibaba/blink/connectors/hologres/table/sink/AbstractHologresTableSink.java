/*
 * Abstract base for sinks that take upsert streams of (Boolean, Row) pairs and can also run on
 * bounded streams through the batch-compatible interface; it declares no members of its own.
 */
package com.alibaba.blink.connectors.hologres.table.sink;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;
import org.apache.flink.table.sinks.UpsertStreamTableSink;
import org.apache.flink.types.Row;

public abstract class AbstractHologresTableSink
		implements UpsertStreamTableSink<Row>, BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> {}
