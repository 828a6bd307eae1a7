/*
 * Gathers DataHub source options as keyed properties, plus an optional SourceCollector object held
 * on the builder. build() returns a ConnectorSource that points back to this builder and derives
 * its row type from the builder's Schema on each call. Two setters write the same startTime key,
 * so whichever of optionalStartTime and optionalStartTimeMs runs last wins. The source reports no
 * table statistics and a fixed explain string.
 */
package com.alibaba.blink.streaming.connectors.api.datahub;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class DataHubSourceBuilder extends SourceBuilderBase {

	DataHubSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	DataHubSourceBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public DataHubSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	public DataHubSourceBuilder optionalStartTimeMs(long startTimeMs) {
		// Formats epoch milliseconds in the JVM's default time zone with a 24-hour clock; for
		// example, 0 ms becomes 1970-01-01 00:00:00 only when that zone is UTC. Each call creates
		// its own formatter, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return setProperty("startTime", sdf.format(new Date(startTimeMs)));
	}

	public DataHubSourceBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public DataHubSourceBuilder optionalRetryIntervalMs(long retryIntervalMs) {
		return setProperty("retryIntervalMs", retryIntervalMs);
	}

	public DataHubSourceBuilder optionalBatchReadSize(int batchReadSize) {
		return setProperty("batchReadSize", batchReadSize);
	}

	public DataHubSourceBuilder optionalLengthCheck(String lengthCheck) {
		return setProperty("lengthCheck", lengthCheck);
	}

	public DataHubSourceBuilder optionalColumnErrorDebug(boolean columnErrorDebug) {
		return setProperty("columnErrorDebug", columnErrorDebug);
	}

	/**
	 * Stores the collector object on the builder rather than in properties, whereas
	 * optionalSourceCollectorClass records only a class-name string under sourceCollectorClass.
	 */
	public DataHubSourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
		this.sourceCollector = sourceCollector;
		return this;
	}

	public DataHubSourceBuilder optionalSourceCollectorClass(String sourceCollectorClass) {
		return setProperty("sourceCollectorClass", sourceCollectorClass);
	}

	@Override
	public String getType() {
		return "datahub";
	}

	@Override
	public TableSource build() {
		// The anonymous source keeps no state of its own and reads the enclosing builder, so
		// setters called after build still affect what it reports.
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return DataHubSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "DATAHUB_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}
		};
	}
}
