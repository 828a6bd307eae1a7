/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.ObjectPath: a table's database and
 * name in a catalog.
 */
package org.apache.flink.table.catalog;

/**
 * Database and object name.
 */
public class ObjectPath {

	private final String databaseName;
	private final String objectName;

	public ObjectPath(String databaseName, String objectName) {
		this.databaseName = databaseName;
		this.objectName = objectName;
	}

	public String getDbName() {
		return databaseName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getFullName() {
		return databaseName + "." + objectName;
	}
}
