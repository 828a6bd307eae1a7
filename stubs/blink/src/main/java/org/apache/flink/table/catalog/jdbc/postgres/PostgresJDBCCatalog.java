/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.jdbc.postgres.PostgresJDBCCatalog:
 * a catalog of the tables of a PostgreSQL server, read over JDBC.
 */
package org.apache.flink.table.catalog.jdbc.postgres;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.flink.table.api.TableNotExistException;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.FlinkCatalogException;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.InternalType;

/**
 * Databases are those of the server at baseUrl (which ends with "/"); a table's object name is
 * "schema.table" or "table" (schema public).
 */
public abstract class PostgresJDBCCatalog {

	protected final String catalogName;
	protected final String defaultDatabase;
	protected final String usr;
	protected final String pwd;
	protected final String url;

	public PostgresJDBCCatalog(String catalogName, String defaultDatabase, String usr, String pwd, String baseUrl) {
		this.catalogName = catalogName;
		this.defaultDatabase = defaultDatabase;
		this.usr = usr;
		this.pwd = pwd;
		this.url = baseUrl;
	}

	/**
	 * The connector type of this catalog's tables.
	 */
	public abstract String getTableType();

	public abstract CatalogTable getTable(ObjectPath tablePath) throws TableNotExistException;

	public boolean tableExists(ObjectPath tablePath) {
		PostgresPath path = PostgresPath.fromFlinkTableName(tablePath.getObjectName());
		try (Connection conn = DriverManager.getConnection(url + tablePath.getDbName(), usr, pwd);
			PreparedStatement ps = conn.prepareStatement(
				"SELECT 1 FROM information_schema.tables WHERE table_schema = ? AND table_name = ?")) {
			ps.setString(1, path.getPgSchemaName());
			ps.setString(2, path.getPgTableName());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new FlinkCatalogException("Failed checking table " + tablePath.getFullName(), e);
		}
	}

	/**
	 * The engine type of a column, by its PostgreSQL type name; an array type name starts with "_".
	 */
	public InternalType fromJDBCType(ResultSetMetaData metadata, int colIndex) throws SQLException {
		String name = metadata.getColumnTypeName(colIndex);
		if (name.startsWith("_")) {
			return new ArrayType(fromTypeName(name.substring(1), metadata, colIndex));
		}
		return fromTypeName(name, metadata, colIndex);
	}

	private static InternalType fromTypeName(String name, ResultSetMetaData metadata, int colIndex) throws SQLException {
		switch (name) {
			case "bool":
				return DataTypes.BOOLEAN;
			case "int2":
				return DataTypes.SHORT;
			case "int4":
				return DataTypes.INT;
			case "int8":
				return DataTypes.LONG;
			case "float4":
				return DataTypes.FLOAT;
			case "float8":
				return DataTypes.DOUBLE;
			case "numeric":
				return new DecimalType(metadata.getPrecision(colIndex), metadata.getScale(colIndex));
			case "text":
			case "varchar":
			case "bpchar":
				return DataTypes.STRING;
			case "date":
				return DataTypes.DATE;
			case "time":
				return DataTypes.TIME;
			case "timestamp":
			case "timestamptz":
				return DataTypes.TIMESTAMP;
			case "bytea":
				return DataTypes.BYTE_ARRAY;
			default:
				throw new UnsupportedOperationException("Unsupported PostgreSQL type: " + name);
		}
	}
}
