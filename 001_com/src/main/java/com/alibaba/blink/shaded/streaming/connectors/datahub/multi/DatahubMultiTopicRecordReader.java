/*
 * Reads one single-shard Datahub topic, named by an input split, in batches and tracks the shard
 * sequence as its progress. open resolves the topic, rejects any topic that does not have exactly
 * one shard, and looks up a start cursor from the split's start time, plus an end cursor when an
 * end time is set. open must run before next, seek or getReaderName. next fetches a batch into
 * currentRecords and advances cursor and sequence, and getMessage pairs that batch with the topic
 * name. seek turns a sequence back into a cursor, and next also uses it to resume after a failed
 * fetch.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.DatahubClientProvider;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.ErrorUtils;
import com.alibaba.blink.streaming.connectors.common.exception.UnsupportedTableException;
import com.alibaba.blink.streaming.connectors.common.reader.AbstractPartitionNumsListener;
import com.alibaba.blink.streaming.connectors.common.reader.Interruptible;
import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.aliyun.datahub.client.model.CursorType;
import com.aliyun.datahub.client.model.GetCursorResult;
import com.aliyun.datahub.client.model.GetRecordsResult;
import com.aliyun.datahub.client.model.GetTopicResult;
import com.aliyun.datahub.client.model.ListShardResult;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.ShardEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.io.InputSplit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatahubMultiTopicRecordReader extends AbstractPartitionNumsListener
  implements RecordReader<Tuple2<String, List<RecordEntry>>, Long>, Interruptible {
  private static final Logger LOG = LoggerFactory.getLogger(DatahubMultiTopicRecordReader.class);

  private DatahubMultiTopicInputSplit currentSplit;
  private DatahubClientProvider clientProvider;
  private GetTopicResult getTopicResult;
  private String cursor;
  private Long sequence;
  private String project;
  private String topic;
  private String shardId;
  private volatile boolean interrupted = false; // used to interrupt dead loop when close source;
  private long maxRetryTimes = 20;
  private long retryIntervalMs = 1000;
  private int batchReadSize = 10;
  /**
   * Long.MAX_VALUE means the read has no end time, and a null end cursor means there is no
   * stopping cursor.
   */
  private long endTimeInMS = Long.MAX_VALUE;
  private String endCurosr = null;
  /**
   * Starts at 0, so the first successful next always writes the timing log.
   */
  private long lastReadTime = 0;
  private volatile List<RecordEntry> currentRecords = new ArrayList<>();
  /**
   * Both stay at Long.MIN_VALUE until the first batch is read.
   */
  private volatile long currentWatermark = Long.MIN_VALUE;
  private volatile long currentMessageTimestamp = Long.MIN_VALUE;
  private long dataFetchedDelay = 0;
  private boolean isBlobData = false;
  private String fromTopicField = "";

  public DatahubMultiTopicRecordReader(DatahubClientProvider client, long maxRetryTimes, long retryIntervalMs,
      int batchReadSize, String fromTopicField, int initPartitionCount) {
    this(client, maxRetryTimes, retryIntervalMs, batchReadSize, fromTopicField, initPartitionCount, false);
  }

  public DatahubMultiTopicRecordReader(DatahubClientProvider client, long maxRetryTimes, long retryIntervalMs,
      int batchReadSize, String fromTopicField, int initPartitionCount, boolean isBlobData) {
    this.clientProvider = client;
    this.maxRetryTimes = maxRetryTimes;
    this.retryIntervalMs = retryIntervalMs;
    this.batchReadSize = batchReadSize;
    this.fromTopicField = fromTopicField;
    setInitPartitionCount(initPartitionCount);
    this.isBlobData = isBlobData;
  }

  @Override
  public int getPartitionsNums() {
    // Reports the count given at construction instead of asking the service again.
    return getInitPartitionCount();
  }

  @Override
  public String getReaderName() {
    // Valid only after open, because getTopicResult is set there.
    return "DataHub-" + getTopicResult.getTopicName();
  }

  @Override
  public void interrupt() {
    interrupted = true;
  }

  public void open(InputSplit split, RuntimeContext context) throws IOException {
    currentSplit = (DatahubMultiTopicInputSplit) split;
    project = currentSplit.getProject();
    topic = currentSplit.getTopic();

    getTopicResult = clientProvider.getClient().getTopic(project, topic);

    ListShardResult listShardResult = clientProvider.getClient().listShard(
        getTopicResult.getProjectName(), getTopicResult.getTopicName());
    List<ShardEntry> shardEntries = listShardResult.getShards();

    // Zero or several shards fail here, because the reader keeps only one cursor and one sequence.
    if (shardEntries.size() != 1) {
      throw new UnsupportedTableException("only single shard topic can be read by multi-topic datahub source.");
    }

    shardId = shardEntries.get(0).getShardId();

    // The start cursor is looked up by system time, using the split's start time in milliseconds,
    // so the split must carry a start time.
    GetCursorResult cursorResult = clientProvider.getClient().getCursor(
        getTopicResult.getProjectName(),
        getTopicResult.getTopicName(),
        shardId,
        CursorType.SYSTEM_TIME,
        currentSplit.getStartTime().getTime());

    cursor = cursorResult.getCursor();
    sequence = cursorResult.getSequence();

    if (currentSplit.getEndTime() != null) {
      endTimeInMS = currentSplit.getEndTime().getTime();
    }
    // The end cursor is fetched only when an end time was given; next stops once its cursor equals
    // this value.
    if (endTimeInMS != Long.MAX_VALUE) {
      cursorResult = clientProvider.getClient().getCursor(
          getTopicResult.getProjectName(),
          getTopicResult.getTopicName(),
          shardId,
          CursorType.SYSTEM_TIME,
          endTimeInMS);
      endCurosr = cursorResult.getCursor();
    }

    // Started last, after the topic and shard are known.
    initPartitionNumsListener();
  }

  public boolean next() throws IOException, InterruptedException {
    // Used only for the once-a-minute timing log.
    long startTime = System.currentTimeMillis();
    GetRecordsResult getRecordsResult = null;
    Exception holedException = null;
    while (true) {
      // step1: using while(true) to retry, in order to process error happened during get next one record.
      holedException = null;
      int retryTimes = 0;
      // With maxRetryTimes 20 a round makes up to 20 fetch attempts. Each failure sleeps
      // retryIntervalMs and re-seeks to the last sequence, so the next attempt resumes after the
      // last batch that was returned.
      while (retryTimes++ < maxRetryTimes) {
        try {
          // check partition count has changed during the read progress
          if (isPartitionChanged()) {
            LOG.info("Source datahub partitions has changed during the read progress, exit");
            ErrorUtils.throwException(
                ConnectorErrors.INST.sourcePartitionChangeFailOverRecoryError(getReaderName(),
                    String.valueOf(initPartitionCount), String.valueOf(getPartitionsNums())));
          }
          if (interrupted) {
            LOG.info("Received interrupt command, finish this reader.");
            return false;
          }
          // The check runs before each fetch, so a batch whose next cursor equals the end cursor
          // is still returned, and the following call ends.
          if (endCurosr != null && endCurosr.equals(cursor)) {
            LOG.info("Reach finish cursor, finish this reader");
            return false;
          }
          getRecordsResult = clientProvider.getClient().getRecords(
              getTopicResult.getProjectName(),
              getTopicResult.getTopicName(),
              shardId,
              getTopicResult.getRecordSchema(), cursor, batchReadSize);
          // A null result or an empty batch leaves the inner loop without an error. The outer loop
          // then sleeps 100 ms and polls again, so next only returns true with a batch, or false
          // on interrupt or at the end cursor.
          if (getRecordsResult == null) {
            break;
          }
          // The cursor advances before the empty check, so the next poll starts from the returned
          // next cursor.
          cursor = getRecordsResult.getNextCursor();
          if (getRecordsResult.getRecords() == null || getRecordsResult.getRecords().isEmpty()) {
            break;
          }
          List<RecordEntry> recordEntries = getRecordsResult.getRecords();
          // The minimum system time covers the whole batch, including dropped records; times 500,
          // 300 and 400 give 300. The message timestamp, the watermark and the fetched delay all
          // use it.
          long oldestTimeStamp = Long.MAX_VALUE;
          // keep only records written before the end time
          currentRecords = new ArrayList<>(recordEntries.size());
          for (RecordEntry recordEntry : recordEntries) {
            if (recordEntry.getSystemTime() < oldestTimeStamp) {
              oldestTimeStamp = recordEntry.getSystemTime();
            }
            // End time is exclusive. A record stamped at or after endTimeInMS is dropped, and the
            // end cursor moves to this batch's next cursor, so the next call ends the read.
            if (recordEntry.getSystemTime() < endTimeInMS) {
              currentRecords.add(recordEntry);
            } else {
              endCurosr = cursor;
            }
          }
          currentMessageTimestamp = oldestTimeStamp;

          currentWatermark = oldestTimeStamp;
          // Wall-clock age of the oldest record; if now is 10,000 and the oldest record is 7,000,
          // the delay is 3,000 ms.
          dataFetchedDelay = System.currentTimeMillis() - oldestTimeStamp;
          // Counts dropped records too; a start sequence of 100 with 10 records gives 110, the
          // sequence that seek resumes from.
          sequence = getRecordsResult.getStartSequence() + recordEntries.size();
          if ((System.currentTimeMillis() - lastReadTime) >= 60 * 1000) {
            lastReadTime = System.currentTimeMillis();
            LOG.info("call next cost time in ms:[{}]", System.currentTimeMillis() - startTime);
          }
          return true;
        } catch (Exception e) {
          LOG.warn("failed to read from datahub, try again", e);
          Thread.sleep(retryIntervalMs);
          holedException = e;
          try {
            // The cursor is rebuilt from the last sequence, and a failed seek is attached to the
            // original error as suppressed.
            seek(sequence);
          } catch (Exception seekException) {
            e.addSuppressed(seekException);
          }
        }
      }
      try{
        // Pauses between rounds; an interrupt here restores the thread's interrupt flag and ends
        // the reader with false.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
      // Holds the latest failure of this round, and any recorded failure is raised as a Datahub
      // read error.
      if (holedException != null) {
        ErrorUtils.throwException(ConnectorErrors.INST.datahubReadDataError(holedException.getMessage()),
            holedException);
      }
    }
  }

  @Override
  public Tuple2<String, List<RecordEntry>> getMessage() {
    // Each successful next builds a new list, so a tuple returned earlier keeps its own batch.
    return Tuple2.of(topic, currentRecords);
  }

  @Override
  public void close() throws IOException {
    destroyPartitionNumsListener();
  }

  @Override
  public void seek(Long seq) throws IOException {
    // The sequence is set before the cursor lookup, so progress shows the target even if the
    // lookup fails.
    sequence = seq;
    cursor = clientProvider.getClient().getCursor(getTopicResult.getProjectName(),
        getTopicResult.getTopicName(),
        shardId,
        CursorType.SEQUENCE,
        sequence).getCursor();
  }

  @Override
  public Long getProgress() throws IOException {
    return sequence;
  }

  @Override
  public MonotonyIncreaseProgress getMonotonyIncreaseProgress() {
    MonotonyIncreaseProgress progress = new MonotonyIncreaseProgress();
    // One entry under an empty key, since the reader covers a single shard.
    progress.add("", sequence);
    return progress;
  }

  @Override
  public long getDelay() {
    // Returns a timestamp, the oldest system time of the last batch, not a duration.
    return currentMessageTimestamp;
  }

  @Override
  public long getFetchedDelay() {
    return dataFetchedDelay;
  }

  @Override
  public boolean isHeartBeat() {
    return false;
  }

  @Override
  public long getWatermark() {
    // Same value as getDelay: the oldest system time in the last batch.
    return currentWatermark;
  }
}
