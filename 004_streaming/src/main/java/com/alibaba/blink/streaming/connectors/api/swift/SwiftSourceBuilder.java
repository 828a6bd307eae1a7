/*
 * Gathers settings for a swift source and builds a Flink table source of Row values. Optional
 * setters put typed values into the inherited property map and return the builder for chaining;
 * optionalSourceCollector sets the inherited sourceCollector field instead. build returns an
 * anonymous ConnectorSource that gives this builder back through getSourceBuilder and derives its
 * row type from the schema on each call.
 */
package com.alibaba.blink.streaming.connectors.api.swift;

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
 * Swift source builder.
 */
public class SwiftSourceBuilder extends SourceBuilderBase {

	SwiftSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	SwiftSourceBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public SwiftSourceBuilder optionalReadBufferSize(int readBufferSize) {
		return setProperty("readBufferSize", readBufferSize);
	}

	public SwiftSourceBuilder optionalConsumptionRequestMaxBytes(int consumptionRequestMaxBytes) {
		return setProperty("consumptionRequestMaxBytes", consumptionRequestMaxBytes);
	}

	public SwiftSourceBuilder optionalOneRequestReadCount(int oneRequestReadCount) {
		return setProperty("oneRequestReadCount", oneRequestReadCount);
	}

	public SwiftSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	/**
	 * Writes the same startTime key as optionalStartTime. The value is formatted in the JVM
	 * default time zone at whole-second precision, so milliseconds are dropped: with a UTC
	 * default, 61500 becomes 1970-01-01 00:01:01.
	 */
	public SwiftSourceBuilder optionalStartTimeMs(long startTimeMs) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return setProperty("startTime", format.format(new Date(startTimeMs)));
	}

	public SwiftSourceBuilder optionalPayGroupCount(int payGroupCount) {
		return setProperty("payGroupCount", payGroupCount);
	}

	/**
	 * Stored as a raw long under its own key, with no check on sign or range.
	 */
	public SwiftSourceBuilder optionalRollbackThresholdMsFromNow(long rollbackThresholdMsFromNow) {
		return setProperty("rollbackThresholdMsFromNow", rollbackThresholdMsFromNow);
	}

	public SwiftSourceBuilder optionalRollbackDurationMs(long rollbackDurationMs) {
		return setProperty("rollbackDurationMs", rollbackDurationMs);
	}

	/**
	 * Kept as a field on the builder rather than in the property map.
	 */
	public SwiftSourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
		this.sourceCollector = sourceCollector;
		return this;
	}

	@Override
	public String getType() {
		return "swift";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return SwiftSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "SWIFT_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				// No table statistics are provided; callers receive null.
				return null;
			}
		};
	}
}
