/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.SourceBuilder: what the engine's
 * SQL generator reads from a connector's source builder.
 */
package org.apache.flink.table.sqlgen;

import java.util.Map;

import org.apache.flink.table.sources.TableSource;

/**
 * Builder of a connector source; its type and properties become the source table's definition.
 */
public interface SourceBuilder {

	/**
	 * Connector type, the value of 'type' in the table definition.
	 */
	String getType();

	TableSource build();

	Map<String, Object> getProperties();

	String[] getPrimaryKeys();

	/**
	 * User collector of the records read, or null.
	 */
	Object getSourceCollector();
}
