/*
 * Reads a DataHub topic in parallel, with each shard of the topic treated as one input split.
 * Every parallel subtask lists the topic's shards and takes the shard indexes that
 * SourceUtils.modAssign gives it. It then reads those splits with a DatahubRecordReader, which is
 * given the same project, topic, time range, retry and batch settings. The client provider is
 * transient and is built lazily by getClientProvider on first use, so each deserialized copy of
 * the source makes its own client.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.source;

import com.alibaba.blink.shaded.streaming.connectors.datahub.DatahubClientProvider;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.ShardEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.GenericInputSplit;
import org.apache.flink.core.io.InputSplit;

/**
 * Parallel source of a DataHub topic: each shard is one split, read from the start time (ms; -1 for
 * the oldest record) up to the stop time (exclusive), emitting the records in batches.
 */
public class DatahubSourceFunction extends AbstractParallelSource<List<RecordEntry>, Long> {

  /**
   * Connection and read settings are kept in plain fields so that the function can be serialized,
   * and they are passed unchanged to each reader it creates.
   */
  private final String endpoint;
  private final String project;
  private final String topic;
  private final String accessId;
  private final String accessKey;
  private final long startInMs;
  private final long stopInMs;
  private final int maxRetryTimes;
  private final long retryIntervalMs;
  private final int batchReadSize;
  /**
   * The provider is transient, so it is null after deserialization until getClientProvider
   * rebuilds it.
   */
  private transient DatahubClientProvider clientProvider;

  public DatahubSourceFunction(String tableName, String endpoint, String project, String topic, String accessId,
      String accessKey, long startInMs, long stopInMs, int maxRetryTimes, long retryIntervalMs, int batchReadSize) {
    this.tableName = tableName;
    this.endpoint = endpoint;
    this.project = project;
    this.topic = topic;
    this.accessId = accessId;
    this.accessKey = accessKey;
    this.startInMs = startInMs;
    this.stopInMs = stopInMs;
    this.maxRetryTimes = maxRetryTimes;
    this.retryIntervalMs = retryIntervalMs;
    this.batchReadSize = batchReadSize;
  }

  @Override
  public RecordReader<List<RecordEntry>, Long> createReader(Configuration config) throws IOException {
    // Each call builds a new reader that shares this function's client provider.
    return new DatahubRecordReader(getClientProvider(), project, topic, startInMs, stopInMs, maxRetryTimes,
        retryIntervalMs, batchReadSize);
  }

  @Override
  public InputSplit[] createInputSplitsForCurrentSubTask(int numberOfParallelSubTasks, int indexOfThisSubTask)
      throws IOException {
    // Only the number of shards is kept here; a split names a shard by its position in this
    // listing.
    int shardCount = getClientProvider().getClient().listShard(project, topic).getShards().size();
    List<Integer> shardIndexes = SourceUtils.modAssign(toString(), numberOfParallelSubTasks, indexOfThisSubTask, shardCount);
    InputSplit[] splits = new InputSplit[shardIndexes.size()];
    for (int i = 0; i < splits.length; i++) {
      // Each GenericInputSplit records the assigned shard index and the total shard count.
      splits[i] = new GenericInputSplit(shardIndexes.get(i), shardCount);
    }
    return splits;
  }

  @Override
  public List<String> getPartitionList() throws Exception {
    List<String> shardIds = new ArrayList<>();
    // The list is fetched again here rather than reused from the split creation, so the shard ids
    // come from a separate listShard call.
    for (ShardEntry shard : getClientProvider().getClient().listShard(project, topic).getShards()) {
      shardIds.add(shard.getShardId());
    }
    return shardIds;
  }

  private DatahubClientProvider getClientProvider() {
    // The provider is built once per instance, from the endpoint and credentials, and then reused.
    if (clientProvider == null) {
      clientProvider = new DatahubClientProvider(endpoint, accessId, accessKey);
    }
    return clientProvider;
  }
}
