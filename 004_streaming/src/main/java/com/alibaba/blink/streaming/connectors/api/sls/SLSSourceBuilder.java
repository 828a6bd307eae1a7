/*
 * Gathers settings for an sls source and builds a Flink table source of Row values. Setters put
 * typed values into the inherited property map and return the builder for chaining;
 * optionalSourceCollector instead sets the inherited sourceCollector field. build returns an
 * anonymous ConnectorSource whose getSourceBuilder gives back this builder and whose row type is
 * read from the schema on each call.
 */
package com.alibaba.blink.streaming.connectors.api.sls;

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

/**
 * SLS source builder.
 */
public class SLSSourceBuilder extends SourceBuilderBase {

	SLSSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	SLSSourceBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public SLSSourceBuilder optionalConsumerGroup(String consumerGroup) {
		return setProperty("consumerGroup", consumerGroup);
	}

	public SLSSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	/**
	 * Writes the same startTime key as optionalStartTime. SimpleDateFormat uses the JVM's default
	 * time zone and keeps only whole seconds: with a UTC default, 1999 gives 1970-01-01 00:00:01.
	 * A new formatter is made per call, so no SimpleDateFormat instance is shared between calls.
	 */
	public SLSSourceBuilder optionalStartTimeMs(long startTimeMs) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return setProperty("startTime", format.format(new Date(startTimeMs)));
	}

	public SLSSourceBuilder optionalHeartBeatIntervalMills(long heartBeatIntervalMills) {
		return setProperty("heartBeatIntervalMills", heartBeatIntervalMills);
	}

	public SLSSourceBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public SLSSourceBuilder optionalBatchGetSize(int batchGetSize) {
		return setProperty("batchGetSize", batchGetSize);
	}

	public SLSSourceBuilder optionalLengthCheck(String lengthCheck) {
		return setProperty("lengthCheck", lengthCheck);
	}

	public SLSSourceBuilder optionalColumnErrorDebug(boolean columnErrorDebug) {
		return setProperty("columnErrorDebug", columnErrorDebug);
	}

	public SLSSourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
		this.sourceCollector = sourceCollector;
		return this;
	}

	@Override
	public String getType() {
		return "sls";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return SLSSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "SLS_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				// No table statistics are offered; callers receive null here rather than a
				// TableStats object.
				return null;
			}
		};
	}
}
