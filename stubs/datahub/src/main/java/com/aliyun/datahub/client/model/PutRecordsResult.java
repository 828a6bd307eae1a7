/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.PutRecordsResult: the outcome of a
 * write.
 */
package com.aliyun.datahub.client.model;

/**
 * How many records of a write failed.
 */
public class PutRecordsResult {

	private final int failedRecordCount;

	public PutRecordsResult(int failedRecordCount) {
		this.failedRecordCount = failedRecordCount;
	}

	public int getFailedRecordCount() {
		return failedRecordCount;
	}
}
