/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.GetRecordsResult: records read from
 * a cursor.
 */
package com.aliyun.datahub.client.model;

import java.util.List;

/**
 * The records read, the sequence of the first and the cursor after the last.
 */
public class GetRecordsResult {

	private final String nextCursor;
	private final List<RecordEntry> records;
	private final long startSequence;

	public GetRecordsResult(String nextCursor, List<RecordEntry> records, long startSequence) {
		this.nextCursor = nextCursor;
		this.records = records;
		this.startSequence = startSequence;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public List<RecordEntry> getRecords() {
		return records;
	}

	public long getStartSequence() {
		return startSequence;
	}
}
