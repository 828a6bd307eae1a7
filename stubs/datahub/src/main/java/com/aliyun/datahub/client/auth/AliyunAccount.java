/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.auth.AliyunAccount: an access id and key.
 */
package com.aliyun.datahub.client.auth;

/**
 * An access id and key.
 */
public class AliyunAccount implements Account {

	private final String accessId;
	private final String accessKey;

	public AliyunAccount(String accessId, String accessKey) {
		this.accessId = accessId;
		this.accessKey = accessKey;
	}
}
