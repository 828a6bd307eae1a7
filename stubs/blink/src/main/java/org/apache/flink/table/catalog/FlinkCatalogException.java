/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.FlinkCatalogException.
 */
package org.apache.flink.table.catalog;

/**
 * A catalog operation failed.
 */
public class FlinkCatalogException extends RuntimeException {

	public FlinkCatalogException(String message, Throwable cause) {
		super(message, cause);
	}
}
