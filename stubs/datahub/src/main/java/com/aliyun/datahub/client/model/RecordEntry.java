/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.RecordEntry: a record as written
 * (shard and data) and as read (plus its sequence and system time).
 */
package com.aliyun.datahub.client.model;

/**
 * A record of a shard.
 */
public class RecordEntry {

	private String shardId;
	private RecordData recordData;
	private long sequence = -1;
	private long systemTime = -1;

	public RecordEntry() {
	}

	/**
	 * The record as the service keeps it: stamped with its sequence in the shard and the time (ms) it
	 * was written.
	 */
	public RecordEntry(RecordEntry written, long sequence, long systemTime) {
		this.shardId = written.shardId;
		this.recordData = written.recordData;
		this.sequence = sequence;
		this.systemTime = systemTime;
	}

	public String getShardId() {
		return shardId;
	}

	public void setShardId(String shardId) {
		this.shardId = shardId;
	}

	public RecordData getRecordData() {
		return recordData;
	}

	public void setRecordData(RecordData recordData) {
		this.recordData = recordData;
	}

	public long getSequence() {
		return sequence;
	}

	public long getSystemTime() {
		return systemTime;
	}
}
