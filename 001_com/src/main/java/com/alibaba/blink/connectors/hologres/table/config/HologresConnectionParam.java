/*
 * Carries the Hologres endpoint, database, table and account, fixed at construction, plus the
 * store client and scan settings, which hold their defaults unless a setter changes them. Only the
 * scan batch size, the exit-after-finish flag and the scan concurrency have setters, so every
 * other setting keeps the value written in its field. The object is Serializable so it can travel
 * with the job to the tasks that use it.
 */
package com.alibaba.blink.connectors.hologres.table.config;

import java.io.Serializable;

/**
 * How the scan and the lookups reach a Hologres table through the store client: the frontend
 * ("host:port"), database, table and account, and the store client's settings, which start at the
 * store client's own defaults.
 */
public class HologresConnectionParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five connection fields are final and come only from the constructor, so a different
	 * table or account needs a new instance.
	 */
	private final String endpoint;
	private final String database;
	private final String table;
	private final String username;
	private final String password;

	/**
	 * These store client settings, down to reportMetrics, have no setter and so keep the defaults
	 * written here.
	 */
	private int poolSize = 5;
	private int clientPause = 100;
	private int clientMaxPause = 500;
	private int storeRpcTimeout = 60000;
	private int rpcRetries = 5;
	/**
	 * The default for shard retries is Integer.MAX_VALUE, the largest int, against five for the
	 * other RPC retries.
	 */
	private int shardRpcRetries = Integer.MAX_VALUE;
	private boolean enableThrottle = true;
	private int maxRequestInQueue = 10000;
	private boolean reportMetrics = false;
	private int scanBatchSize = 1000;
	/**
	 * 1024 * 1024 gives 1,048,576 bytes.
	 */
	private int scanByteSize = 1024 * 1024;
	private int scanPrefetchCount = 2000;
	private boolean exitAfterFinish = false;
	/**
	 * Defaults to one scanner per subtask; setScanConcurrency raises it.
	 */
	private int scanConcurrency = 1;

	public HologresConnectionParam(String endpoint, String database, String table, String username, String password) {
		this.endpoint = endpoint;
		this.database = database;
		this.table = table;
		this.username = username;
		this.password = password;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public int getClientPause() {
		return clientPause;
	}

	public int getClientMaxPause() {
		return clientMaxPause;
	}

	public int getStoreRpcTimeout() {
		return storeRpcTimeout;
	}

	public int getRpcRetries() {
		return rpcRetries;
	}

	public int getShardRpcRetries() {
		return shardRpcRetries;
	}

	public boolean isEnableThrottle() {
		return enableThrottle;
	}

	public int getMaxRequestInQueue() {
		return maxRequestInQueue;
	}

	public boolean isReportMetrics() {
		return reportMetrics;
	}

	public int getScanBatchSize() {
		return scanBatchSize;
	}

	public void setScanBatchSize(int scanBatchSize) {
		this.scanBatchSize = scanBatchSize;
	}

	public int getScanByteSize() {
		return scanByteSize;
	}

	public int getScanPrefetchCount() {
		return scanPrefetchCount;
	}

	/**
	 * Whether the scan source ends once every split is read (else it idles until cancelled).
	 */
	public boolean getExitAfterFinish() {
		return exitAfterFinish;
	}

	public void setExitAfterFinish(boolean exitAfterFinish) {
		this.exitAfterFinish = exitAfterFinish;
	}

	/**
	 * How many scanners (merged shard ranges) each scan subtask runs.
	 */
	public int getScanConcurrency() {
		return scanConcurrency;
	}

	public void setScanConcurrency(int scanConcurrency) {
		this.scanConcurrency = scanConcurrency;
	}

	@Override
	public String toString() {
		// The password is left out of the text, as are all store client settings except the scan
		// batch size.
		return "HologresConnectionParam{endpoint=" + endpoint + ", database=" + database + ", table=" + table
			+ ", username=" + username + ", scanBatchSize=" + scanBatchSize + ", scanConcurrency=" + scanConcurrency
			+ ", exitAfterFinish=" + exitAfterFinish + "}";
	}
}
