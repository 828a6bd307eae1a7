/*
 * Sets up a parallel Datahub source over a list of topics in one project, treating each topic as
 * one partition. The constructors parse the start and end times and build a client provider.
 * createInputSplitsForCurrentSubTask gives this subtask a set of topic indexes and makes one split
 * per topic, and createReader builds a DatahubMultiTopicRecordReader that shares the provider and
 * the partition count. clientProvider is transient, so createReader rebuilds it when it is null.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.DatahubClientProvider;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.ErrorUtils;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyuncs.sts.model.v20150401.AssumeRoleWithServiceIdentityResponse;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.shaded.guava18.com.google.common.cache.LoadingCache;
import org.apache.flink.table.util.TableProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatahubMultiTopicSource extends AbstractParallelSource<Tuple2<String, List<RecordEntry>>, Long> {
    private static Logger LOG = LoggerFactory.getLogger(DatahubMultiTopicSource.class);

    private String endpoint;
    private String projectName;
    private List<String> topicList;

    private String accessId = null;
    private String accessKey = null;
    private String startTimeStr = null;
    private String endTimeStr = null;

    // config for ram role arn
    private String roleArn = null;
    private String stsAccessId = null;
    private String stsSecretAccessKey = null;
    private String stsUid = null;
    private String roleSessionName = null;
    /**
     * One day in seconds: 1 × 24 × 3600 = 86,400.
     */
    private int expireSeconds = 1 * 24 * 3600;

    private TableProperties properties;
    private transient DatahubClientProvider clientProvider;
    private Date startTime;
    private Date endTime;
    private long maxRetryTimes;
    private long retryIntervalMs;
    private int batchReadSize;
    /**
     * A value of -1 means the partitions have not been counted yet; the first createReader call
     * sets it from the topic list.
     */
    private int initPartitionCount = -1;
    private boolean isBlobData = false;

    private LoadingCache<String, AssumeRoleWithServiceIdentityResponse> cacheArnResponse = null;

    public DatahubMultiTopicSource(String endpoint, String projectName, List<String> topicList,
            TableProperties properties, String accessId, String accessKey, String startTimeStr, String endTimeStr,
            long maxRetryTimes, long retryIntervalMs, int batchReadSize) throws Exception {
        this.endpoint = endpoint;
        this.projectName = projectName;
        this.topicList = topicList;
        this.properties = properties;
        this.accessId = accessId;
        this.accessKey = accessKey;
        this.startTimeStr = startTimeStr;
        this.endTimeStr = endTimeStr;
        this.maxRetryTimes = maxRetryTimes;
        this.retryIntervalMs = retryIntervalMs;
        this.batchReadSize = batchReadSize;

        // The provider uses the access keys when both are present, and the table properties
        // otherwise.
        clientProvider = createProvider();

        // With no start time, the current time is formatted and parsed back in the JVM's default
        // time zone, which cuts it to whole seconds: 12:00:05.789 becomes 12:00:05.
        if (StringUtils.isEmpty(this.startTimeStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowString = formatter.format(new Date());
            startTime = formatter.parse(nowString);
        } else {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A string that does not start with the yyyy-MM-dd HH:mm:ss pattern makes parse throw,
            // and that exception leaves the constructor.
            startTime = df.parse(this.startTimeStr);
        }
        // A given end time bounds the read; without one endTime stays null and the read has no
        // upper bound.
        if (!StringUtils.isEmpty(this.endTimeStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endTime = formatter.parse(this.endTimeStr);
        }
    }

    /**
     * Leaves accessId and accessKey null, so createProvider builds the client from the table
     * properties.
     */
    public DatahubMultiTopicSource(String endpoint, String projectName, List<String> topicList,
            TableProperties properties, String startTimeStr, String endTimeStr,
            long maxRetryTimes, long retryIntervalMs, int batchReadSize) throws Exception {
        this.endpoint = endpoint;
        this.projectName = projectName;
        this.topicList = topicList;
        this.properties = properties;
        this.startTimeStr = startTimeStr;
        this.endTimeStr = endTimeStr;
        this.maxRetryTimes = maxRetryTimes;
        this.retryIntervalMs = retryIntervalMs;
        this.batchReadSize = batchReadSize;

        clientProvider = createProvider();
        this.startTimeStr = startTimeStr;

        if (StringUtils.isEmpty(this.startTimeStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowString = formatter.format(new Date());
            startTime = formatter.parse(nowString);
        } else {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            startTime = df.parse(this.startTimeStr);
        }
        if (!StringUtils.isEmpty(this.endTimeStr)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            endTime = formatter.parse(this.endTimeStr);
        }
    }

    @Override
    public RecordReader<Tuple2<String, List<RecordEntry>>, Long> createReader(Configuration config)
            throws IOException {
        // Covers an instance whose transient provider is null, for example after deserialization.
        if (null == clientProvider) {
            clientProvider = createProvider();
        }
        // The count is the number of topics, because getPartitionList copies topicList.
        if (initPartitionCount <= 0) {
            try {
                List<String> partitions = this.getPartitionList();
                initPartitionCount = partitions.size();
            } catch (Exception e) {
                LOG.error("", e);
                // The cause is logged first, and then a partition error naming the topic list is
                // raised.
                ErrorUtils.throwException(ConnectorErrors.INST.sourceGetPartitionError(String.valueOf(topicList)));
            }
        }
        // Same lookup as the parser: exact key first, then the lowercase key, then an empty
        // string.
        String fromTopicField = properties.getString("fromTopicField", "");
        if (StringUtils.isBlank(fromTopicField)) {
            fromTopicField = properties.getString("fromTopicField".toLowerCase(), "");
        }
        return new DatahubMultiTopicRecordReader(clientProvider, maxRetryTimes, retryIntervalMs, batchReadSize,
            fromTopicField, initPartitionCount, isBlobData);

    }

    @Override
    public InputSplit[] createInputSplitsForCurrentSubTask(int numberOfParallelSubTasks, int indexOfThisSubTask)
            throws IOException {
        int totalPartitionCount = topicList.size();
        // Partitions here are topic indexes, so the split number equals the topic's position in
        // topicList.
        List<Integer> subscribedShardIndexList = SourceUtils.modAssign(toString(), numberOfParallelSubTasks,
                indexOfThisSubTask, totalPartitionCount);
        DatahubMultiTopicInputSplit[] inputSplits = new DatahubMultiTopicInputSplit[subscribedShardIndexList.size()];
        int i = 0;
        for (Integer shardIndex : subscribedShardIndexList) {
            inputSplits[i++] =
                new DatahubMultiTopicInputSplit(shardIndex, projectName, topicList.get(shardIndex), startTime, endTime);
        }
        return inputSplits;
    }

    @Override
    public List<String> getPartitionList() throws Exception {
        // Returns a copy, so callers cannot change topicList.
        return new ArrayList<>(topicList);
    }

    private DatahubClientProvider createProvider() {
        // A null or empty value in either key falls back to the properties-based provider.
        if (null == accessId || null == accessKey || accessId.isEmpty() || accessKey.isEmpty()) {
            return new DatahubClientProvider(this.endpoint, this.properties);
        }
        return new DatahubClientProvider(this.endpoint, this.accessId, this.accessKey);
    }

    public DatahubMultiTopicSource setBlobData(boolean blobData) {
        isBlobData = blobData;
        return this;
    }

    public DatahubMultiTopicSource setTableName(String tableName) {
        // Sets the inherited tableName and returns this for chaining.
        this.tableName = tableName;
        return this;
    }
}
