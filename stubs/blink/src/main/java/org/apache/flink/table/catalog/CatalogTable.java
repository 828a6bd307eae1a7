/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.CatalogTable: a table as a catalog
 * describes it.
 */
package org.apache.flink.table.catalog;

import java.util.Map;

import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.plan.stats.TableStats;

/**
 * Table type (the connector that reads and writes it), schema, statistics and connector properties.
 */
public class CatalogTable {

	private final String tableType;
	private final TableSchema tableSchema;
	private final TableStats tableStats;
	private final Map<String, String> properties;

	public CatalogTable(String tableType, TableSchema tableSchema, TableStats tableStats, Map<String, String> properties) {
		this.tableType = tableType;
		this.tableSchema = tableSchema;
		this.tableStats = tableStats;
		this.properties = properties;
	}

	public String getTableType() {
		return tableType;
	}

	public TableSchema getTableSchema() {
		return tableSchema;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
