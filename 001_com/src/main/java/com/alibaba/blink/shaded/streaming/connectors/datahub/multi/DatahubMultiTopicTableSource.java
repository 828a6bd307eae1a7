/*
 * Exposes a comma-separated list of topics as a table with two columns, topic and records, read
 * through DatahubMultiTopicSource. The constructor stores the connection, time-range and retry
 * settings and splits the topics string into a list. getSourceFunction builds a new source on
 * every call, choosing the constructor by whether both access keys are present, and copies the
 * blob flag and table name onto it. getTableSchema and getFieldMapping expose the tuple fields f0
 * and f1 under the names topic and records.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.alibaba.blink.streaming.connectors.common.source.UnsupportedSourceReqeustTypeException;
import com.aliyun.datahub.client.model.RecordEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.sources.DefinedFieldMapping;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.table.util.TableSchemaUtil;

import scala.Option;

public class DatahubMultiTopicTableSource extends SourceFunctionTableSource<Tuple2<String, List<RecordEntry>>>
  implements DefinedFieldMapping {

  private String tableName;
  private TableProperties properties;
  private String endpoint;
  private String projectName;
  private List<String> topicList;

  private String accessId = null;
  private String accessKey = null;
  private String startTimeStr = null;
  private String endTimeStr = null;
  private long maxRetryTimes = 20;
  private long retryIntervalMs = 1000;
  private int batchReadSize = 10;
  private boolean isBlobData = false;

  public DatahubMultiTopicTableSource(String tableName,
    TableProperties tableProperties,
    String endpoint,
    String projectName,
    String topics,
    String accessId,
    String accessKey,
    String startTimeStr,
    String endTimeStr,
    long maxRetryTimes,
    long retryIntervalMs,
    int batchReadSize) {
    this.tableName = tableName;
    this.properties = tableProperties;
    this.endpoint = endpoint;
    this.projectName = projectName;
    this.accessId = accessId;
    this.accessKey = accessKey;
    this.startTimeStr = startTimeStr;
    this.endTimeStr = endTimeStr;
    this.maxRetryTimes = maxRetryTimes;
    this.retryIntervalMs = retryIntervalMs;
    this.batchReadSize = batchReadSize;

    // Splitting keeps whitespace and inner empty entries, while trailing empty strings are
    // dropped: "a, b" gives "a" and " b", and "a,b," gives two entries.
    String[] topicSplit = topics.split(",");
    topicList = new ArrayList<>(topicSplit.length);
    for (String t : topicSplit) {
      topicList.add(t);
    }
  }

  @Override
  public String explainSource() {
    return String.format("DataHubMultiTopicTableSource-%s", tableName);
  }

  @Override
  public SourceFunction<Tuple2<String, List<RecordEntry>>> getSourceFunction()
    throws UnsupportedSourceReqeustTypeException {
    // Each call creates a separate source instance.
    return createSource();
  }

  public DatahubMultiTopicSource createSource() {
    try {
      DatahubMultiTopicSource source;
      // Same key test as the source's createProvider: a null or empty value in either key selects
      // the constructor without keys.
      if (null == accessId || null == accessKey || accessId.isEmpty() || accessKey.isEmpty()) {
        source = new DatahubMultiTopicSource(endpoint, projectName, topicList, properties, startTimeStr, endTimeStr,
            maxRetryTimes, retryIntervalMs, batchReadSize);
      } else {
        source =
            new DatahubMultiTopicSource(endpoint, projectName, topicList, properties, accessId, accessKey, startTimeStr,
                endTimeStr, maxRetryTimes, retryIntervalMs, batchReadSize);
      }
      // The blob flag is copied when the source is created, so setBlobData must be called before
      // getSourceFunction.
      source.setBlobData(isBlobData);
      source.setTableName(tableName);
      return source;
    } catch (Exception e) {
      // Checked exceptions from the constructors, such as date parse errors, are wrapped
      // unchecked.
      throw new RuntimeException("exception in getDataStream method:", e);
    }
  }

  public DatahubMultiTopicTableSource setBlobData(boolean blobData) {
    isBlobData = blobData;
    return this;
  }

  // override methods for defined table schema;
  @Override
  public TableSchema getTableSchema() {
    // Column types are taken from the return type's tuple positions 0 and 1, in the same order as
    // the mapping below.
    TableSchema physicalSchema = TableSchemaUtil.fromDataType(getReturnType(), Option.empty());
    return TableSchema.builder()
      .field("topic", physicalSchema.getType(0))
      .field("records", physicalSchema.getType(1))
      .build();
  }

  @Override
  public Map<String, String> getFieldMapping() {
    Map<String, String> mapping = new HashMap<>();
    // Keys are the table's column names, and the values are the Tuple2 field names they read from.
    mapping.put("topic", "f0");
    mapping.put("records", "f1");
    return mapping;
  }
}
