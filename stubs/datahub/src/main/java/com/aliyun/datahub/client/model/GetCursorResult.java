/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.GetCursorResult: a cursor and the
 * sequence it points at.
 */
package com.aliyun.datahub.client.model;

/**
 * A cursor and the sequence it points at.
 */
public class GetCursorResult {

	private final String cursor;
	private final long sequence;

	public GetCursorResult(String cursor, long sequence) {
		this.cursor = cursor;
		this.sequence = sequence;
	}

	public String getCursor() {
		return cursor;
	}

	public long getSequence() {
		return sequence;
	}
}
