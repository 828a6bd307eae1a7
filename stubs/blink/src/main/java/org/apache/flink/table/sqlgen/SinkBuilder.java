/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.SinkBuilder: what the engine's
 * SQL generator reads from a connector's sink builder.
 */
package org.apache.flink.table.sqlgen;

import java.util.Map;

import org.apache.flink.table.sinks.TableSink;

/**
 * Builder of a connector sink; its type and properties become the sink table's definition.
 */
public interface SinkBuilder<IN> {

	/**
	 * Connector type, the value of 'type' in the table definition.
	 */
	String getType();

	TableSink<IN> build();

	Map<String, Object> getProperties();

	String[] getPrimaryKeys();

	/**
	 * User converter of the records written, or null.
	 */
	Object getConverter();
}
