/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.DatahubClient: the calls the project
 * makes, served by an in-memory DataHub kept per endpoint in this JVM (projects, topics with a
 * record schema, shards, records with sequence and system time, cursors).
 */
package com.aliyun.datahub.client;

import com.aliyun.datahub.client.exception.DatahubClientException;
import com.aliyun.datahub.client.model.CursorType;
import com.aliyun.datahub.client.model.GetCursorResult;
import com.aliyun.datahub.client.model.GetRecordsResult;
import com.aliyun.datahub.client.model.GetTopicResult;
import com.aliyun.datahub.client.model.ListShardResult;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;
import com.aliyun.datahub.client.model.RecordType;
import com.aliyun.datahub.client.model.ShardEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A client of the DataHub at one endpoint. A cursor names a position in a shard: the sequence of the
 * record read next, as 16 hex digits.
 */
public class DatahubClient {

	/** endpoint -> project -> topic. */
	private static final Map<String, Map<String, Map<String, Topic>>> SERVICES = new ConcurrentHashMap<>();

	private final Map<String, Map<String, Topic>> projects;

	/**
	 * In this stub, projects, topics and records live only in this JVM's memory, shared by every
	 * client of the same endpoint; the DataHub SDK's client sends each call to the DataHub service
	 * instead.
	 */
	DatahubClient(String endpoint) {
		this.projects = SERVICES.computeIfAbsent(endpoint, e -> new ConcurrentHashMap<>());
	}

	public void createProject(String projectName, String comment) {
		if (projects.putIfAbsent(projectName, new ConcurrentHashMap<>()) != null) {
			throw new DatahubClientException("project already exists: " + projectName);
		}
	}

	/**
	 * This stub ignores lifeCycle, recordType and comment and keeps only the schema and shard
	 * count, unlike the SDK, which passes all of them to the service.
	 */
	public void createTopic(String projectName, String topicName, int shardCount, int lifeCycle,
			RecordType recordType, RecordSchema recordSchema, String comment) {
		Map<String, Topic> topics = projects.get(projectName);
		if (topics == null) {
			throw new DatahubClientException("project not found: " + projectName);
		}
		if (topics.putIfAbsent(topicName, new Topic(recordSchema, shardCount)) != null) {
			throw new DatahubClientException("topic already exists: " + projectName + "." + topicName);
		}
	}

	public GetTopicResult getTopic(String projectName, String topicName) {
		return new GetTopicResult(projectName, topicName, topic(projectName, topicName).schema);
	}

	public ListShardResult listShard(String projectName, String topicName) {
		List<ShardEntry> shards = new ArrayList<>();
		for (int i = 0; i < topic(projectName, topicName).shards.size(); i++) {
			shards.add(new ShardEntry(String.valueOf(i)));
		}
		return new ListShardResult(shards);
	}

	/**
	 * OLDEST ignores the parameter; SYSTEM_TIME gives the first record written at or after
	 * the time in ms, SEQUENCE the record of that sequence. Past the last record the cursor is the
	 * position the next record will take.
	 */
	public GetCursorResult getCursor(String projectName, String topicName, String shardId, CursorType type, long param) {
		List<RecordEntry> shard = shard(projectName, topicName, shardId);
		synchronized (shard) {
			long seq;
			switch (type) {
				case OLDEST:
					seq = 0;
					break;
				case SYSTEM_TIME:
					seq = 0;
					while (seq < shard.size() && shard.get((int) seq).getSystemTime() < param) {
						seq++;
					}
					break;
				default:
					if (param < 0 || param > shard.size()) {
						throw new DatahubClientException("sequence out of range: " + param);
					}
					seq = param;
			}
			return new GetCursorResult(cursor(seq), seq);
		}
	}

	/**
	 * Up to limit records from the cursor on, and the cursor after them.
	 */
	public GetRecordsResult getRecords(String projectName, String topicName, String shardId, RecordSchema schema,
			String cursor, int limit) {
		List<RecordEntry> shard = shard(projectName, topicName, shardId);
		long start;
		try {
			start = Long.parseLong(cursor, 16);
		} catch (RuntimeException e) {
			throw new DatahubClientException("invalid cursor: " + cursor);
		}
		synchronized (shard) {
			int end = (int) Math.min(shard.size(), start + limit);
			List<RecordEntry> records = start < end ? new ArrayList<>(shard.subList((int) start, end)) : new ArrayList<>();
			return new GetRecordsResult(cursor(start + records.size()), records, start);
		}
	}

	/**
	 * Appends each record to its shard, stamped with the next sequence and the current time.
	 */
	public void putRecords(String projectName, String topicName, List<RecordEntry> records) {
		for (RecordEntry record : records) {
			List<RecordEntry> shard = shard(projectName, topicName, record.getShardId());
			synchronized (shard) {
				shard.add(new RecordEntry(record, shard.size(), System.currentTimeMillis()));
			}
		}
	}

	private Topic topic(String projectName, String topicName) {
		Map<String, Topic> topics = projects.get(projectName);
		Topic topic = topics == null ? null : topics.get(topicName);
		if (topic == null) {
			throw new DatahubClientException("topic not found: " + projectName + "." + topicName);
		}
		return topic;
	}

	private List<RecordEntry> shard(String projectName, String topicName, String shardId) {
		List<List<RecordEntry>> shards = topic(projectName, topicName).shards;
		try {
			return shards.get(Integer.parseInt(shardId));
		} catch (RuntimeException e) {
			throw new DatahubClientException("shard not found: " + shardId);
		}
	}

	private static String cursor(long sequence) {
		return String.format("%016x", sequence);
	}

	private static class Topic {
		final RecordSchema schema;
		final List<List<RecordEntry>> shards = new ArrayList<>();

		Topic(RecordSchema schema, int shardCount) {
			this.schema = schema;
			for (int i = 0; i < shardCount; i++) {
				shards.add(new ArrayList<>());
			}
		}
	}
}
