/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.DatahubConfig: endpoint and account of a
 * client.
 */
package com.aliyun.datahub.client;

import com.aliyun.datahub.client.auth.Account;

/**
 * Endpoint and account of a client.
 */
public class DatahubConfig {

	private final String endpoint;
	private final Account account;

	public DatahubConfig(String endpoint, Account account) {
		this.endpoint = endpoint;
		this.account = account;
	}

	public String getEndpoint() {
		return endpoint;
	}
}
