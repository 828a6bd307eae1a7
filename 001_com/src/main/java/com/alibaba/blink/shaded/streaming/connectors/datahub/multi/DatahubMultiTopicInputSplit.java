package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import java.util.Date;

import org.apache.flink.core.io.InputSplit;

/**
 * InputSplit is Datahub shard
 */
public class DatahubMultiTopicInputSplit implements InputSplit {
  /**
   * The split id is the index of this split's topic in the source's topic list, so it doubles as
   * the split number.
   */
  private final int splitId;
  private String project;
  private String topic;
  /**
   * Start and end times are shared Date instances handed in by the source. A null end time means
   * the reader has no upper time bound.
   */
  private Date startTime;
  private Date endTime;

  /**
   * Instantiates a new Datahub input split.
   *
   * @param splitId
   *     the split id
   * @param project
   *     the project
   * @param topic
   *     the topic
   * @param startTime
   *     the start time
   * @param endTime
   *     the end time
   */
  public DatahubMultiTopicInputSplit(int splitId, String project, String topic, Date startTime, Date endTime) {
    this.splitId = splitId;
    this.project = project;
    this.topic = topic;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public String getProject() {
    return project;
  }

  public String getTopic() {
    return topic;
  }

  public Date getStartTime() {
    return startTime;
  }

  @Override
  public int getSplitNumber() {
    return splitId;
  }

  public Date getEndTime() {
    return endTime;
  }
}
