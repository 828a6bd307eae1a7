/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.GetTopicResult: a topic's name and
 * record schema.
 */
package com.aliyun.datahub.client.model;

/**
 * A topic's project, name and record schema.
 */
public class GetTopicResult {

	private final String projectName;
	private final String topicName;
	private final RecordSchema recordSchema;

	public GetTopicResult(String projectName, String topicName, RecordSchema recordSchema) {
		this.projectName = projectName;
		this.topicName = topicName;
		this.recordSchema = recordSchema;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getTopicName() {
		return topicName;
	}

	public RecordSchema getRecordSchema() {
		return recordSchema;
	}
}
