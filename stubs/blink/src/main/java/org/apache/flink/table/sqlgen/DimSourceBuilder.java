/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.DimSourceBuilder: what the
 * engine's SQL generator reads from a connector's dimension source builder.
 */
package org.apache.flink.table.sqlgen;

import java.util.Map;

import org.apache.flink.table.sources.StreamTableSource;

/**
 * Builder of a connector dimension (lookup) source.
 */
public interface DimSourceBuilder<T> {

	/**
	 * Connector type, the value of 'type' in the table definition.
	 */
	String getType();

	StreamTableSource<T> build();

	Map<String, Object> getProperties();

	String[] getPrimaryKeys();
}
