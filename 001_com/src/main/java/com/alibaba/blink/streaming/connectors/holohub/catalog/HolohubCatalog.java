package com.alibaba.blink.streaming.connectors.holohub.catalog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.flink.annotation.VisibleForTesting;
import org.apache.flink.table.api.TableNotExistException;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.FlinkCatalogException;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.catalog.jdbc.postgres.PostgresJDBCCatalog;
import org.apache.flink.table.catalog.jdbc.postgres.PostgresPath;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.types.InternalType;

import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.ACCESS_ID;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.ACCESS_KEY;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.ENDPOINT;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.HOLO_TABLE_TYPE;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.PROJECT;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.TOPIC;

/** Catalog for Hologres. */
public class HolohubCatalog extends PostgresJDBCCatalog {

	private final EndpointNetworkType networkType;

	// Holo column types that can be mapped to Flink types.
	@SuppressWarnings("serial")
	private static final Set<String> SUPPORTED_DATA_TYPES = new HashSet<String>() {{
		add("int4");
		add("_int4");
		add("int8");
		add("_int8");
		add("float4");
		add("_float4");
		add("float8");
		add("_float8");
		add("numeric");
		add("bool");
		add("_bool");
		add("text");
		add("_text");
		add("varchar");
		add("timestamptz"); // timestamp with time zone
		add("date");
	}};

	/**
	 * Constructor for HolohubCatalog using the intranet endpoint.
	 *
	 * @param name        Catalog name to be used.
	 * @param projectName Project name.
	 * @param accessId    Access id, used as the database user.
	 * @param accessKey   Access key, used as the database password.
	 * @param jdbcUrl     jdbc url of the database.
	 */
	public HolohubCatalog(
			String name,
			String projectName,
			String accessId,
			String accessKey,
			String jdbcUrl
	) {
		this(name, projectName, accessId, accessKey, jdbcUrl, EndpointNetworkType.intranet.toString());
	}

	/**
	 * Constructor for HolohubCatalog.
	 *
	 * @param name        Catalog name to be used.
	 * @param projectName Project name.
	 * @param accessId    Access id, used as the database user.
	 * @param accessKey   Access key, used as the database password.
	 * @param jdbcUrl     jdbc url of the database.
	 * @param networkType Name of an {@link EndpointNetworkType}.
	 */
	public HolohubCatalog(
			String name,
			String projectName,
			String accessId,
			String accessKey,
			String jdbcUrl,
			String networkType
	) {
		super(name, projectName, accessId, accessKey, jdbcUrl);

		// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name, so a
		// bad network type fails at construction.
		this.networkType = EndpointNetworkType.valueOf(networkType);
	}

	@Override
	public String getTableType() {
		return HOLO_TABLE_TYPE;
	}

	/**
	 * Creates a CatalogTable with the given properties.
	 *
	 * @param objectPath Object path of a Table
	 * @return catalogTable
	 */
	@Override
	@SuppressWarnings("deprecation")
	public CatalogTable getTable(ObjectPath objectPath) throws TableNotExistException {
		// Checked first so a missing table yields TableNotExistException rather than a wrapped SQL
		// failure.
		if (!tableExists(objectPath)) {
			throw new TableNotExistException(this.catalogName, objectPath.getFullName());
		}

		PostgresPath pgPath = PostgresPath.fromFlinkTableName(objectPath.getObjectName());
		// The database name is appended directly to the base url, so the url must end where a
		// database name can follow.
		try (Connection conn = DriverManager.getConnection(url + objectPath.getDbName(), usr, pwd)) {
			// 拿到holo表的schema
			PreparedStatement ps = conn.prepareStatement(
					String.format("SELECT * FROM %s;", pgPath.getFullPath()));
			// Only metadata is read from the prepared statement; the SELECT is never executed, so
			// no rows are fetched.
			ResultSetMetaData rsmd = ps.getMetaData();

			String[] names = new String[rsmd.getColumnCount()];
			InternalType[] types = new InternalType[rsmd.getColumnCount()];

			// JDBC column indexes start at 1 while the arrays start at 0.
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				names[i - 1] = rsmd.getColumnName(i);
				// Throws for any unlisted type, which the catch below wraps, so one unsupported
				// column fails the whole table.
				types[i - 1] = fromJDBCType(rsmd, i);
			}

			TableSchema tableSchema = new TableSchema(names, types);

			return new CatalogTable(
					getTableType(),
					tableSchema,
					TableStats.UNKNOWN_STATS,
					new HashMap<String, String>() {{
						put(ACCESS_ID, getAccessId());
						put(ACCESS_KEY, getAccessKey());
						// Resolved while the connection is still open, since it queries the same
						// database.
						put(ENDPOINT, getEndpoint(conn, objectPath));
						put(PROJECT, objectPath.getDbName());
						put(TOPIC, objectPath.getObjectName());
						put("is_streaming", String.valueOf(true));
						put("connector.group", "blink");
					}});
		} catch (Exception e) {
			throw new FlinkCatalogException(String.format("Failed getting table %s", objectPath.getFullName()), e);
		}
	}

	@Override
	public InternalType fromJDBCType(ResultSetMetaData metadata, int colIndex) throws SQLException {
		String datatype = metadata.getColumnTypeName(colIndex);
		// Names are matched exactly; array types carry a leading underscore, so "_int4" is an int4
		// array.
		if (SUPPORTED_DATA_TYPES.contains(datatype)) {
			return super.fromJDBCType(metadata, colIndex);
		}

		throw new UnsupportedOperationException(String.format(
				"Doesn't support Holohub type '%s' yet", datatype)
		);
	}

	@VisibleForTesting
	public String getEndpoint(Connection conn, ObjectPath path) throws SQLException {
		// The network type is an enum name, so only intranet, vpc or internet can be substituted
		// into the query.
		PreparedStatement ps = conn.prepareStatement(
				String.format("SELECT endpoint FROM hg_get_hub_endpoints() WHERE net_type = '%s';", networkType.name()));
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used; no row means no endpoint for that network type.
		if (rs.next())
			return rs.getString(1);
		throw new FlinkHolohubException(String.format("Failed getting endpoint for table %s.", path.getFullName()));
	}

	@VisibleForTesting
	public String getAccessId() {
		// The access id doubles as the JDBC user name.
		return this.usr;
	}

	@VisibleForTesting
	public String getAccessKey() {
		// The access key doubles as the JDBC password.
		return this.pwd;
	}
}
