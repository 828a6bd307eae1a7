/*
 * Reads one DataHub shard from a cursor and hands back its records batch by batch. open resolves
 * the shard from the split number and gets a start cursor: the oldest when startInMs is -1, and
 * the one at that system time otherwise. next then fetches until it has at least one record before
 * the stop time, and getMessage returns that batch. seek moves the cursor to a sequence, and the
 * sequence field is what getProgress and the monotony progress report.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.source;

import com.alibaba.blink.shaded.streaming.connectors.datahub.DatahubClientProvider;
import com.alibaba.blink.streaming.connectors.common.reader.Interruptible;
import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.model.CursorType;
import com.aliyun.datahub.client.model.GetCursorResult;
import com.aliyun.datahub.client.model.GetRecordsResult;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.core.io.InputSplit;

/**
 * Reads one shard of a topic (the split number is the shard's index in the topic's shard list) in
 * batches. Ends at the first record written at or after the stop time, or, when the shard has no
 * more records, once the stop time has passed. The progress is the sequence of the next record.
 */
public class DatahubRecordReader implements RecordReader<List<RecordEntry>, Long>, Interruptible {

  private final DatahubClientProvider clientProvider;
  private final String project;
  private final String topic;
  private final long startInMs;
  private final long stopInMs;
  private final int maxRetryTimes;
  private final long retryIntervalMs;
  private final int batchReadSize;
  private DatahubClient client;
  private RecordSchema schema;
  private String shardId;
  private String cursor;
  private long sequence;
  private boolean finished;
  private volatile boolean interrupted;
  private List<RecordEntry> currentRecords;
  /**
   * Stays at Long.MIN_VALUE until the first non-empty batch; afterwards it is the system time of
   * that batch's first record, which is also the watermark.
   */
  private long currentTimestamp = Long.MIN_VALUE;

  public DatahubRecordReader(DatahubClientProvider clientProvider, String project, String topic, long startInMs,
      long stopInMs, int maxRetryTimes, long retryIntervalMs, int batchReadSize) {
    this.clientProvider = clientProvider;
    this.project = project;
    this.topic = topic;
    this.startInMs = startInMs;
    this.stopInMs = stopInMs;
    this.maxRetryTimes = maxRetryTimes;
    this.retryIntervalMs = retryIntervalMs;
    this.batchReadSize = batchReadSize;
  }

  @Override
  public void open(InputSplit split, RuntimeContext context) throws IOException {
    client = clientProvider.getClient();
    schema = client.getTopic(project, topic).getRecordSchema();
    // The split number is taken as the index into the topic's shard list, so splits 0..n-1 cover n
    // shards.
    shardId = client.listShard(project, topic).getShards().get(split.getSplitNumber()).getShardId();
    GetCursorResult start = startInMs == -1L
        ? client.getCursor(project, topic, shardId, CursorType.OLDEST, 0)
        : client.getCursor(project, topic, shardId, CursorType.SYSTEM_TIME, startInMs);
    cursor = start.getCursor();
    sequence = start.getSequence();
  }

  @Override
  public boolean next() throws IOException, InterruptedException {
    while (!finished && !interrupted) {
      GetRecordsResult result = getRecords();
      List<RecordEntry> records = new ArrayList<>();
      for (RecordEntry record : result.getRecords()) {
        // Records are kept only up to the first one at or past the stop time; that one and the
        // rest of the batch are not returned, and the reader ends.
        if (record.getSystemTime() >= stopInMs) {
          finished = true;
          break;
        }
        records.add(record);
      }
      if (!records.isEmpty()) {
        cursor = result.getNextCursor();
        // The next sequence follows the kept records: a batch starting at 100 with 3 kept records
        // gives 103.
        sequence = result.getStartSequence() + records.size();
        currentRecords = records;
        currentTimestamp = records.get(0).getSystemTime();
        return true;
      } else if (result.getRecords().isEmpty()) {
        finished = System.currentTimeMillis() >= stopInMs;
        Thread.sleep(100);
      }
    }
    return false;
  }

  private GetRecordsResult getRecords() throws IOException, InterruptedException {
    for (int attempt = 1; ; attempt++) {
      try {
        // A failed fetch waits retryIntervalMs before the next try; after maxRetryTimes attempts
        // the error becomes an IOException.
        return client.getRecords(project, topic, shardId, schema, cursor, batchReadSize);
      } catch (RuntimeException e) {
        if (attempt >= maxRetryTimes) {
          throw new IOException("Failed to read DataHub topic " + topic + " shard " + shardId, e);
        }
        Thread.sleep(retryIntervalMs);
      }
    }
  }

  @Override
  public List<RecordEntry> getMessage() {
    return currentRecords;
  }

  @Override
  public void close() throws IOException {
  }

  @Override
  public void seek(Long seq) throws IOException {
    // The sequence is set before the cursor lookup, so progress reports seq even if that lookup
    // throws.
    sequence = seq;
    cursor = client.getCursor(project, topic, shardId, CursorType.SEQUENCE, seq).getCursor();
  }

  @Override
  public Long getProgress() throws IOException {
    return sequence;
  }

  @Override
  public MonotonyIncreaseProgress getMonotonyIncreaseProgress() {
    MonotonyIncreaseProgress progress = new MonotonyIncreaseProgress();
    progress.add(shardId, sequence);
    return progress;
  }

  @Override
  public long getDelay() {
    // Milliseconds between now and the first record of the current batch.
    return System.currentTimeMillis() - currentTimestamp;
  }

  @Override
  public long getFetchedDelay() {
    return getDelay();
  }

  @Override
  public boolean isHeartBeat() {
    return false;
  }

  @Override
  public long getWatermark() {
    return currentTimestamp;
  }

  @Override
  public void interrupt() {
    interrupted = true;
  }
}
