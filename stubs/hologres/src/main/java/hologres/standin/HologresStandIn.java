/*
 * Stands in for a Hologres instance as the store client sees it: the frontend (the catalog objects of
 * hologres-frontend.sql on a PostgreSQL database) and the store master and store servers (StoreServer on
 * the project's own erpc server, RPCServer). Creating a table group or a table writes both sides.
 */
package hologres.standin;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedDeque;

import com.alibaba.blink.store.core.RPCServer;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;
import com.alibaba.niagara.common.NiagaraDataType;
import com.alibaba.niagara.common.Schema;

/**
 * One store named like its frontend database. Host and port of PostgreSQL come from the system properties
 * {@code hologres.frontend.host} / {@code hologres.frontend.port} (127.0.0.1:5432), the address the store
 * server announces from {@code hologres.host} (127.0.0.1).
 */
public class HologresStandIn implements Closeable {

	public static final String FRONTEND_HOST = System.getProperty("hologres.frontend.host", "127.0.0.1");
	public static final int FRONTEND_PORT = Integer.getInteger("hologres.frontend.port", 5432);
	public static final String HOST = System.getProperty("hologres.host", "127.0.0.1");

	private final String database;
	private final RPCServer rpcServer;
	private final StoreServer server;
	private int nextTableId = 1;

	/**
	 * Creates the frontend database when missing, (re)creates its catalog objects, and starts the store
	 * server on an ephemeral port; the frontend then names it as the store master.
	 */
	public HologresStandIn(String database) throws Exception {
		this.database = database;
		try (Connection c = connect("postgres"); Statement s = c.createStatement()) {
			PreparedStatement exists = c.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
			exists.setString(1, database);
			if (!exists.executeQuery().next()) {
				s.execute("CREATE DATABASE \"" + database.replace("\"", "\"\"") + "\"");
			}
		}
		rpcServer = new RPCServer("hologres-standin", null);
		rpcServer.start();
		server = new StoreServer(database, HOST + ":" + rpcServer.getPort());
		rpcServer.registerService("hologres-actor", HoloActorService.ActorService
			.newReflectiveService(server));
		try (InputStream in = HologresStandIn.class.getResourceAsStream("/hologres-frontend.sql");
			Connection c = connect(database); Statement s = c.createStatement()) {
			s.execute(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
			s.execute("TRUNCATE hologres.holo_table_properties, hologres.holo_table_group_properties_v1, hologres.holo_store_master");
			// master_url: host_port_actorHigh_actorLow_workerId; rpc version 1 (direct)
			update(c, "INSERT INTO hologres.holo_store_master VALUES (?, ?, 1)",
				HOST + "_" + rpcServer.getPort() + "_0_0_0", "token-" + database);
		}
	}

	private static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + FRONTEND_HOST + ":" + FRONTEND_PORT + "/" + database, "postgres", "");
	}

	private static void update(Connection c, String sql, Object... values) throws SQLException {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				p.setObject(i + 1, values[i]);
			}
			p.executeUpdate();
		}
	}

	public String getDatabase() {
		return database;
	}

	public int getPort() {
		return rpcServer.getPort();
	}

	/** Adds a table group of shardCount shards tiling [0, 65536) and its shard_count in the frontend. */
	public int createTableGroup(String name, int shardCount) throws SQLException {
		int id = server.createTableGroup(name, shardCount);
		try (Connection c = connect(database)) {
			update(c, "INSERT INTO hologres.holo_table_group_properties_v1 VALUES (?, 'shard_count', ?)", name, String.valueOf(shardCount));
		}
		return id;
	}

	/**
	 * Adds a table: columns as "name TYPE" (a NiagaraDataType.Type.Id name, LIST&lt;TYPE&gt; or
	 * DECIMAL(p,s)), column ids 1..N in order;
	 * pk and shard columns as comma-separated names. The frontend gets its table_id and table_group.
	 */
	public int createTable(String tableGroup, String table, String pk, String shard, String... columns) throws SQLException {
		Schema.TableMetadata.Builder meta = Schema.TableMetadata.newBuilder().setId(nextTableId).setName(table)
			.setEnabled(true).setVersion(1);
		List<String> names = new ArrayList<>();
		for (String column : columns) {
			String[] nameType = column.trim().split("\\s+");
			names.add(nameType[0]);
			meta.addColumns(Schema.ColumnMetadata.newBuilder().setId(names.size()).setName(nameType[0])
				.setType(type(nameType[1]).setNullable(true)));
		}
		Schema.IndexMetadata.Builder index = meta.addIndexesBuilder().setOptions(0x04);
		for (String name : pk.split(",")) {
			index.addColumnsBuilder().setColumnId(names.indexOf(name.trim()) + 1);
		}
		for (String name : shard.isEmpty() ? new String[0] : shard.split(",")) {
			meta.addShardColumnIds(names.indexOf(name.trim()) + 1);
		}
		server.createTable(tableGroup, meta.build());
		String[] schemaTable = table.contains(".") ? table.split("\\.", 2) : new String[] {"public", table};
		try (Connection c = connect(database)) {
			for (String[] property : Arrays.asList(new String[] {"table_id", String.valueOf(nextTableId)}, new String[] {"table_group", tableGroup})) {
				update(c, "INSERT INTO hologres.holo_table_properties VALUES (?, ?, ?, ?)",
					schemaTable[0].toLowerCase(), schemaTable[1].toLowerCase(), property[0], property[1]);
			}
		}
		return nextTableId++;
	}

	/** A type by its Id name; also LIST<element> and DECIMAL(precision,scale). */
	private static NiagaraDataType.Type.Builder type(String name) {
		if (name.startsWith("LIST<")) {
			return NiagaraDataType.Type.newBuilder().setId(NiagaraDataType.Type.Id.LIST)
				.addChildren(type(name.substring(5, name.length() - 1)).setNullable(true));
		} else if (name.startsWith("DECIMAL(")) {
			String[] ps = name.substring(8, name.length() - 1).split(",");
			return NiagaraDataType.Type.newBuilder().setId(NiagaraDataType.Type.Id.DECIMAL).setDecimalTypeParameters(
				NiagaraDataType.DecimalTypeParameters.newBuilder().setPrecision(Integer.parseInt(ps[0])).setScale(Integer.parseInt(ps[1])));
		}
		return NiagaraDataType.Type.newBuilder().setId(NiagaraDataType.Type.Id.valueOf(name));
	}

	/** The next calls of the store server method answer with these status codes, one each. */
	public void failNext(String method, Integer... codes) {
		server.failures.computeIfAbsent(method, k -> new ConcurrentLinkedDeque<>()).addAll(Arrays.asList(codes));
	}

	/** How often a method was called (by erpc method name, or GetTableGroupShards). */
	public int calls(String method) {
		return server.calls.containsKey(method) ? server.calls.get(method).get() : 0;
	}

	@Override
	public void close() {
		rpcServer.stop();
	}
}
