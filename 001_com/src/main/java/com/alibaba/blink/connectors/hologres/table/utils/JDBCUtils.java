package com.alibaba.blink.connectors.hologres.table.utils;

import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.hologres.client.Hologres;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JDBC to the Hologres frontend (PostgreSQL protocol) for the bulk load and bulk read.
 */
public class JDBCUtils {

	/**
	 * Keyed by endpoint, database and user only, so all tables and passwords of one account share
	 * a connection; entries are never removed or closed here.
	 */
	private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

	/**
	 * The table's shard layout, from the store.
	 */
	public static ShardLocateTool getTool(JDBCOptions options) throws IOException {
		try {
			// The store's RpcException is wrapped as IOException naming the table.
			return Hologres.getShardLocateTool(options.getEndpoint(), options.getDatabase(),
				options.getUsername(), options.getPassword(), options.getTable());
		} catch (RpcException e) {
			throw new IOException("Failed to get the shards of table " + options.getTable(), e);
		}
	}

	/**
	 * A new connection to the options' database.
	 */
	public static Connection createConnection(JDBCOptions options) throws SQLException {
		return DriverManager.getConnection(
			"jdbc:postgresql://" + options.getEndpoint() + "/" + options.getDatabase(),
			options.getUsername(), options.getPassword());
	}

	/**
	 * The connection of this JVM to the options' database and account, opened anew when there is
	 * none or it was closed.
	 */
	public static Connection getOrCreateConnection(JDBCOptions options) throws IOException {
		String key = options.getEndpoint() + "/" + options.getDatabase() + "/" + options.getUsername();
		try {
			// The lock makes get, the closed check and put one step, so two threads cannot open
			// two connections for one key; it is held while connecting, so other keys wait too.
			synchronized (CONNECTIONS) {
				Connection conn = CONNECTIONS.get(key);
				if (conn == null || conn.isClosed()) {
					conn = createConnection(options);
					CONNECTIONS.put(key, conn);
				}
				return conn;
			}
		} catch (SQLException e) {
			throw new IOException("Failed to connect to " + options.getEndpoint(), e);
		}
	}

	/**
	 * SELECT of the fields (quoted as given) from the table (as given).
	 */
	public static String getSimpleSelectFromStatement(String table, String[] fields) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < fields.length; i++) {
			// Each field is double-quoted with inner quotes doubled: a"b becomes "a""b".
			sql.append(i > 0 ? ", " : "").append('"').append(fields[i].replace("\"", "\"\"")).append('"');
		}
		// The table is appended unquoted; callers must quote it themselves if needed.
		return sql.append(" FROM ").append(table).toString();
	}
}
