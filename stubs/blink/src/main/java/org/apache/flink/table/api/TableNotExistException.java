/*
 * Stand-in for the stream engine's org.apache.flink.table.api.TableNotExistException.
 */
package org.apache.flink.table.api;

/**
 * A catalog has no table of that name.
 */
public class TableNotExistException extends Exception {

	public TableNotExistException(String catalog, String table) {
		super(String.format("Table %s does not exist in catalog %s.", table, catalog));
	}
}
