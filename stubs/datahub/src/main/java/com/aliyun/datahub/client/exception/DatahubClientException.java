/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.exception.DatahubClientException: an
 * error the service or client reports.
 */
package com.aliyun.datahub.client.exception;

/**
 * An error the DataHub service or client reports.
 */
public class DatahubClientException extends RuntimeException {

	public DatahubClientException(String message) {
		super(message);
	}
}
