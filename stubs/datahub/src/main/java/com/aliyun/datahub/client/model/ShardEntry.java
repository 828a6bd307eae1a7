/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.ShardEntry: a shard of a topic.
 */
package com.aliyun.datahub.client.model;

/**
 * A shard of a topic.
 */
public class ShardEntry {

	private final String shardId;

	public ShardEntry(String shardId) {
		this.shardId = shardId;
	}

	public String getShardId() {
		return shardId;
	}
}
