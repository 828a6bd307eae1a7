/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.jdbc.postgres.PostgresPath: a
 * table name in PostgreSQL, with its schema.
 */
package org.apache.flink.table.catalog.jdbc.postgres;

/**
 * Schema and table name; "t" is "public.t".
 */
public class PostgresPath {

	private final String pgSchemaName;
	private final String pgTableName;

	private PostgresPath(String pgSchemaName, String pgTableName) {
		this.pgSchemaName = pgSchemaName;
		this.pgTableName = pgTableName;
	}

	public static PostgresPath fromFlinkTableName(String flinkTableName) {
		int dot = flinkTableName.indexOf('.');
		return dot < 0 ? new PostgresPath("public", flinkTableName)
			: new PostgresPath(flinkTableName.substring(0, dot), flinkTableName.substring(dot + 1));
	}

	public String getFullPath() {
		return pgSchemaName + "." + pgTableName;
	}

	String getPgSchemaName() {
		return pgSchemaName;
	}

	String getPgTableName() {
		return pgTableName;
	}
}
