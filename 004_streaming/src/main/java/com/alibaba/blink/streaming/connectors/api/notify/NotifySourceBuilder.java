/*
 * Collects settings for a source of kind "notify" and turns them into a table source whose row
 * type comes from the held schema. Each optional setter stores one value under a fixed string key
 * in the inherited properties and returns the same builder, so calls can be chained. The source
 * collector is kept in its own field instead. build wraps the builder in an anonymous source that
 * hands the builder back, so the settings travel with the source rather than being copied into it.
 */
package com.alibaba.blink.streaming.connectors.api.notify;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class NotifySourceBuilder extends SourceBuilderBase {

	/**
	 * This method is package-private, so only code in this package can attach the schema. The
	 * schema must be set before the built source is asked for its return type.
	 */
	NotifySourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	NotifySourceBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public NotifySourceBuilder optionalTpKeepAliveTimeSec(int tpKeepAliveTimeSec) {
		return setProperty("tpKeepAliveTimeSec", tpKeepAliveTimeSec);
	}

	public NotifySourceBuilder optionalTpCorePoolSize(int tpCorePoolSize) {
		return setProperty("tpCorePoolSize", tpCorePoolSize);
	}

	public NotifySourceBuilder optionalTpMaxPoolSize(int tpMaxPoolSize) {
		return setProperty("tpMaxPoolSize", tpMaxPoolSize);
	}

	public NotifySourceBuilder optionalTpMaxQueueSize(int tpMaxQueueSize) {
		return setProperty("tpMaxQueueSize", tpMaxQueueSize);
	}

	public NotifySourceBuilder optionalLengthCheck(String lengthCheck) {
		return setProperty("lengthCheck", lengthCheck);
	}

	public NotifySourceBuilder optionalColumnErrorDebug(boolean columnErrorDebug) {
		return setProperty("columnErrorDebug", columnErrorDebug);
	}

	public NotifySourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
		this.sourceCollector = sourceCollector;
		return this;
	}

	@Override
	public String getType() {
		return "notify";
	}

	/**
	 * The returned source reads schema on every call, so it reflects whatever schema the builder
	 * holds at that moment. It labels itself "NOTIFY_SOURCE" and reports no table statistics.
	 */
	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {

			@Override
			public SourceBuilder getSourceBuilder() {
				return NotifySourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "NOTIFY_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}
		};
	}
}
