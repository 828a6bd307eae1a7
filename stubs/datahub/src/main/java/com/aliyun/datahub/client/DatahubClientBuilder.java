/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.DatahubClientBuilder: builds a client of
 * the in-memory DataHub at the configured endpoint.
 */
package com.aliyun.datahub.client;

/**
 * Builds a DatahubClient from a DatahubConfig.
 */
public class DatahubClientBuilder {

	private DatahubConfig config;

	public static DatahubClientBuilder newBuilder() {
		return new DatahubClientBuilder();
	}

	public DatahubClientBuilder setDatahubConfig(DatahubConfig config) {
		this.config = config;
		return this;
	}

	public DatahubClient build() {
		// Only the endpoint reaches the client; the SDK's client also signs its requests with the
		// config's account.
		return new DatahubClient(config.getEndpoint());
	}
}
