/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.ListShardResult: the shards of a
 * topic.
 */
package com.aliyun.datahub.client.model;

import java.util.List;

/**
 * The shards of a topic.
 */
public class ListShardResult {

	private final List<ShardEntry> shards;

	public ListShardResult(List<ShardEntry> shards) {
		this.shards = shards;
	}

	public List<ShardEntry> getShards() {
		return shards;
	}
}
