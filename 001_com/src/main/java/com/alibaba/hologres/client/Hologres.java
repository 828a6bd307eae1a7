/*
 * Gives access to a Hologres store's table schemas and shard layout. get takes an Environment from
 * EnvironmentCache and wraps it in an SMProxyService for the store, and the constructor reads that
 * environment back from the proxy. The static helpers need no instance: getShardSize asks a
 * FrontendClient first and falls back to getShardLocateTool, which opens a short-lived BlinkStore.
 */
package com.alibaba.hologres.client;

import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.ClusterEnvironment;
import com.alibaba.blink.store.client.rpc.ClusterEnvironmentKey;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.client.rpc.request.GetTableSchemaRequest;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.EnvironmentCache;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hologres Interface.
 */
public class Hologres {
	private static Logger LOG = LoggerFactory.getLogger(Hologres.class);

	private String storeName;

	private SMProxyService smProxyService;

	private Environment environment;

	public Hologres(String storeName, SMProxyService smProxyService) {
		this.storeName = storeName;
		this.smProxyService = smProxyService;
		this.environment = smProxyService.getEnvironment();
		// incrCount runs once for each constructed instance, which includes every call to get.
		environment.incrCount();
	}

	public static Hologres get(Configuration config, String storeName) throws IOException {
		Environment environment = EnvironmentCache.getEnvironment(config,
			ClusterEnvironmentKey.class, ClusterEnvironment.class);

		SMProxyService smProxyService = new SMProxyService(environment, storeName);
		return new Hologres(storeName, smProxyService);
	}

	public Table getTable(String tableName) throws RpcException {
		// Each call sends a new schema request through the proxy, and nothing is cached here.
		return new GetTableSchemaRequest(smProxyService, tableName).handle();
	}
	
	/**
	 * 获取ShardLocateTool类。
	 */
	public static ShardLocateTool getShardLocateTool(String frontend, String database, String userName, String password, String tableName) throws RpcException, IOException{
		Configuration configuration = new Configuration();

		// The frontend address must split on ':' into exactly two parts, so "host:80" becomes
		// ["host", "80"]; a missing port or extra colons are rejected.
		String[] address = frontend.split(":");
		if(address.length != 2){
			throw new IllegalArgumentException("Wrong frontend address: " + frontend);
		}
		configuration.setString("holo.frontend.host", address[0]);
		// Integer.valueOf throws NumberFormatException if the port part is not numeric.
		configuration.setInteger("holo.frontend.server.port", Integer.valueOf(address[1]));
		configuration.setString("holo.frontend.username", userName);
		configuration.setString("holo.frontend.password", password);
		configuration.setString("holo.frontend.database", database);
		configuration.setString("holo.frontend.table", tableName);
		configuration.setBoolean("store.client.metric.report.detail", false);

		BlinkStore blinkStore = BlinkStore.get(configuration, database);
		ShardLocateTool shardLocateTool;
		// The tool is created before the store is closed in finally, so it outlives the store, and
		// the store is still closed if getTable throws.
		try {
			Table tb = blinkStore.getTable(tableName);
			shardLocateTool = tb.createShardLocateTool();
		} finally {
			blinkStore.close();
		}
		return shardLocateTool;
	}
	
	/**
	 * 获取shard size.
	 */
	public static int getShardSize(String frontend, String database, String userName, String password, String tableName) throws RpcException, IOException, SQLException{
		FrontendClient frontendClient = new FrontendClient(frontend, userName, password, database);
		int shardSize = frontendClient.getShardSize(tableName);
		// A count of zero or less is not used: the fallback counts shard locations instead, at the
		// cost of opening a BlinkStore.
		if(shardSize > 0){
			return shardSize;
		}

		return getShardLocateTool(frontend, database, userName, password, tableName).getShardLocations().size();
	}
}
