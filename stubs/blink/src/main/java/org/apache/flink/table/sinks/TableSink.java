/*
 * Stand-in for the stream engine's org.apache.flink.table.sinks.TableSink: a table sink described
 * by DataTypes.
 */
package org.apache.flink.table.sinks;

import org.apache.flink.table.types.DataType;

/**
 * A table sink that takes records of type T.
 */
public interface TableSink<T> {

	/**
	 * Type of the records the sink takes.
	 */
	DataType getOutputType();

	String[] getFieldNames();

	DataType[] getFieldTypes();

	/**
	 * Returns a sink configured with the field names and types of the table written to it.
	 */
	TableSink<T> configure(String[] fieldNames, DataType[] fieldTypes);
}
