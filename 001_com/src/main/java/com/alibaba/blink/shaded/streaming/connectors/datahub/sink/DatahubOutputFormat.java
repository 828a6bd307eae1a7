/*
 * Buffers upserted rows as DataHub record entries and writes them in batches with putRecords. open
 * reads the topic's schema and shard count and maps the primary key names to schema positions.
 * writeRecord converts each upsert field by the schema field type at the same index and picks a
 * shard, and flush sends the buffer in slices of batchSize. A flush happens when the buffer
 * reaches bufferSize, when batchWriteTimeout milliseconds have passed since the last flush
 * (checked only as records arrive), and on close.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import com.alibaba.blink.shaded.streaming.connectors.datahub.DatahubClientProvider;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.model.Field;
import com.aliyun.datahub.client.model.FieldType;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;
import com.aliyun.datahub.client.model.TupleRecordData;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/**
 * Writes upserted rows to a DataHub topic; field i of a row goes to field i of the topic's schema.
 * Deletes are dropped: a topic only appends. Rows of equal primary key go to the same shard, rows
 * without a key round robin. Rows are buffered and put in batches.
 */
public class DatahubOutputFormat extends RichOutputFormat<Tuple2<Boolean, Row>> {

  /**
   * The whole builder is kept and serialized with the format; client, schema and buffer are
   * transient and built in open.
   */
  private final Builder builder;
  private transient DatahubClient client;
  private transient RecordSchema schema;
  private transient int shardCount;
  private transient int[] keyIndexes;
  private transient List<RecordEntry> buffer;
  /**
   * Wall-clock time of the last flush, or of open before any flush, used by the timeout check.
   */
  private transient long lastFlush;
  /**
   * Count of upserts accepted so far; for keyless rows it picks the next shard round robin.
   */
  private transient long written;

  private DatahubOutputFormat(Builder builder) {
    this.builder = builder;
  }

  @Override
  public void configure(Configuration parameters) {
  }

  @Override
  public void open(int taskNumber, int numTasks) throws IOException {
    // Explicit credentials are used only when both id and key are non-empty; otherwise the
    // provider reads them from the table properties.
    DatahubClientProvider provider = StringUtils.isEmpty(builder.accessId) || StringUtils.isEmpty(builder.accessKey)
        ? new DatahubClientProvider(builder.endPoint, builder.properties)
        : new DatahubClientProvider(builder.endPoint, builder.accessId, builder.accessKey);
    client = provider.getClient();
    schema = client.getTopic(builder.projectName, builder.topicName).getRecordSchema();
    shardCount = client.listShard(builder.projectName, builder.topicName).getShards().size();
    List<String> names = new ArrayList<>();
    for (Field field : schema.getFields()) {
      // Names are lower-cased so primary keys match them regardless of case.
      names.add(field.getName().toLowerCase());
    }
    keyIndexes = new int[builder.primaryKeys == null ? 0 : builder.primaryKeys.size()];
    for (int i = 0; i < keyIndexes.length; i++) {
      // A key name absent from the schema gives index -1 here.
      keyIndexes[i] = names.indexOf(builder.primaryKeys.get(i).toLowerCase());
    }
    buffer = new ArrayList<>();
    lastFlush = System.currentTimeMillis();
  }

  @Override
  public void writeRecord(Tuple2<Boolean, Row> record) throws IOException {
    if (record.f0) {
      Row row = record.f1;
      TupleRecordData data = new TupleRecordData(schema);
      List<Field> fields = schema.getFields();
      for (int i = 0; i < fields.size(); i++) {
        // Row fields map to topic fields by position, not by name, so the row's column order must
        // match the topic schema.
        data.setField(fields.get(i).getName(), toDatahub(row.getField(i), fields.get(i).getType()));
      }
      Object[] key = new Object[keyIndexes.length];
      for (int i = 0; i < key.length; i++) {
        key[i] = row.getField(keyIndexes[i]);
      }
      RecordEntry entry = new RecordEntry();
      // floorMod keeps the shard in 0..shardCount-1 even for a negative hash: a hash of -7 with 4
      // shards gives shard 1, where % would give -3. Keyless rows use written, so they cycle
      // through shards 0, 1, 2, 3, 0.
      entry.setShardId(String.valueOf(Math.floorMod(key.length > 0 ? Objects.hash(key) : written, shardCount)));
      entry.setRecordData(data);
      buffer.add(entry);
      written++;
    }
    // The check also runs on a dropped delete, so a delete can trigger a flush of earlier rows.
    if (buffer.size() >= builder.bufferSize || System.currentTimeMillis() - lastFlush >= builder.batchWriteTimeout) {
      flush();
    }
  }

  @Override
  public void close() throws IOException {
    // buffer is null if open never ran, and nothing is written then.
    if (buffer != null) {
      flush();
    }
  }

  private void flush() throws IOException {
    // With 250 buffered entries and batchSize 100, the slices are 0-99, 100-199 and 200-249.
    for (int from = 0; from < buffer.size(); from += builder.batchSize) {
      List<RecordEntry> batch = buffer.subList(from, Math.min(buffer.size(), from + builder.batchSize));
      // A failed put is retried at once, without a pause, until maxRetryTimes attempts have been
      // made; a value of 1 or less fails on the first error.
      for (int attempt = 1; ; attempt++) {
        try {
          client.putRecords(builder.projectName, builder.topicName, batch);
          break;
        } catch (RuntimeException e) {
          if (attempt >= builder.maxRetryTimes) {
            throw new IOException("Failed to write to DataHub topic " + builder.topicName, e);
          }
        }
      }
    }
    // The buffer is cleared only after every slice has been put; an IOException from a slice
    // leaves all entries, including those already sent, in the buffer.
    buffer.clear();
    lastFlush = System.currentTimeMillis();
  }

  private Object toDatahub(Object value, FieldType type) {
    if (value == null) {
      return null;
    }
    switch (type) {
      case BIGINT:
        return ((Number) value).longValue();
      case DOUBLE:
        return ((Number) value).doubleValue();
      case DECIMAL:
        return new BigDecimal(value.toString());
      case TIMESTAMP:
        long ms = ((Timestamp) value).getTime();
        // Milliseconds become microseconds; without reserveMs the millisecond part is dropped
        // first, so 12,345 ms gives 12,000,000 rather than 12,345,000.
        return (builder.reserveMs ? ms : ms / 1000 * 1000) * 1000;
      case STRING:
        return value.toString();
      default:
        // Other field types, such as BOOLEAN, pass the row's value through unchanged.
        return value;
    }
  }

  /**
   * Settings of a DatahubOutputFormat.
   */
  public static class Builder implements java.io.Serializable {
    private String endPoint;
    private String accessId;
    private String accessKey;
    private String projectName;
    private String topicName;
    private List<String> primaryKeys;
    private int bufferSize;
    private int batchSize;
    private int maxRetryTimes;
    private long batchWriteTimeout;
    private TableProperties properties;
    private boolean reserveMs;

    public Builder setEndPoint(String endPoint) {
      this.endPoint = endPoint;
      return this;
    }

    public Builder setAccessId(String accessId) {
      this.accessId = accessId;
      return this;
    }

    public Builder setAccessKey(String accessKey) {
      this.accessKey = accessKey;
      return this;
    }

    public Builder setProjectName(String projectName) {
      this.projectName = projectName;
      return this;
    }

    public Builder setTopicName(String topicName) {
      this.topicName = topicName;
      return this;
    }

    public Builder setPrimaryKeys(List<String> primaryKeys) {
      this.primaryKeys = primaryKeys;
      return this;
    }

    public Builder setBufferSize(int bufferSize) {
      this.bufferSize = bufferSize;
      return this;
    }

    public Builder setBatchSize(int batchSize) {
      this.batchSize = batchSize;
      return this;
    }

    public Builder setMaxRetryTimes(int maxRetryTimes) {
      this.maxRetryTimes = maxRetryTimes;
      return this;
    }

    public Builder setBatchWriteTimeout(long batchWriteTimeout) {
      this.batchWriteTimeout = batchWriteTimeout;
      return this;
    }

    public Builder setProperties(TableProperties properties) {
      this.properties = properties;
      return this;
    }

    /**
     * Not used: TIMESTAMP values are written as epoch microseconds.
     */
    public Builder setTimeZone(String timeZone) {
      return this;
    }

    public Builder setReserveMs(boolean reserveMs) {
      this.reserveMs = reserveMs;
      return this;
    }

    public DatahubOutputFormat build() {
      return new DatahubOutputFormat(this);
    }
  }
}
