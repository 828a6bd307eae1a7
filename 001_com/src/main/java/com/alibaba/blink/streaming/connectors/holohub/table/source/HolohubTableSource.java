/*
 * Table source for a DataHub topic. It stores the connection, time range, retry and batch
 * settings, and getSourceFunction builds a DatahubSourceFunction from them on each call. Setters
 * that return this let the caller chain options before the source function is built.
 */
package com.alibaba.blink.streaming.connectors.holohub.table.source;

import com.alibaba.blink.shaded.streaming.connectors.datahub.source.DatahubSourceFunction;
import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.aliyun.datahub.client.model.RecordEntry;

import java.util.List;

import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.table.util.TableSchemaUtil;

import scala.Option;

/**
 * Holohub (DataHub) table source: batches of a topic's records, one column "f0", which the table's
 * parser turns into rows.
 */
public class HolohubTableSource extends SourceFunctionTableSource<List<RecordEntry>> {

	private final String tableName;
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
	 * This is false unless setExitAfterReadFinsh is called; it is only read when a source function
	 * is built.
	 */
	private boolean exitAfterReadFinish;

	public HolohubTableSource(String tableName, TableProperties properties, String endpoint, String project,
			String topic, String accessId, String accessKey, long startInMs, long stopInMs, int maxRetryTimes,
			long retryIntervalMs, int batchReadSize) {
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

	/**
	 * The records are emitted as read, for the parser; the flag is not used.
	 */
	public HolohubTableSource setBlobData(boolean blobData) {
		// The flag is ignored and the source is returned unchanged.
		return this;
	}

	public HolohubTableSource setExitAfterReadFinsh(boolean exitAfterReadFinish) {
		// This only takes effect for source functions built after the call.
		this.exitAfterReadFinish = exitAfterReadFinish;
		return this;
	}

	@Override
	public SourceFunction<List<RecordEntry>> getSourceFunction() {
		// Each call returns a new source function, so changes made to one do not affect the
		// others.
		DatahubSourceFunction source = new DatahubSourceFunction(tableName, endpoint, project, topic, accessId,
				accessKey, startInMs, stopInMs, maxRetryTimes, retryIntervalMs, batchReadSize);
		if (exitAfterReadFinish) {
			// With the flag on, the source function is told to exit after reading finishes.
			source.enableExitAfterReadFinished();
		}
		return source;
	}

	@Override
	public TableSchema getTableSchema() {
		// The schema is derived from the return type alone, with no primary key given.
		return TableSchemaUtil.fromDataType(getReturnType(), Option.empty());
	}

	@Override
	public String explainSource() {
		// The table name identifies this source in the plan description.
		return String.format("HolohubTableSource-%s", tableName);
	}
}
