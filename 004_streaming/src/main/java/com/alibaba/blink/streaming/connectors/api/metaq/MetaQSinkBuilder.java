/*
 * Describes a MetaQ table sink through a fluent builder. Optional calls store a tag, field
 * delimiter, encoding, retry count, sleep time and unit name as named properties. build() returns
 * a ConnectorSink whose getSinkBuilder hands back this builder. Until configure is called, the
 * sink reports the builder's schema; afterwards it reports the field names and types passed to
 * configure.
 */
package com.alibaba.blink.streaming.connectors.api.metaq;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * A builder class for {@link TableSink}.
 */
public class MetaQSinkBuilder extends SinkBuilderBase<Row> {

	MetaQSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	MetaQSinkBuilder setProperty(String key, Object v) {
		properties.put(key, v);
		return this;
	}

	public MetaQSinkBuilder optionalTag(String tag) {
		return setProperty("tag", tag);
	}

	public MetaQSinkBuilder optionalFieldDelimiter(String fieldDelimiter) {
		return setProperty("fieldDelimiter", fieldDelimiter);
	}

	public MetaQSinkBuilder optionalEncoding(String encoding) {
		return setProperty("encoding", encoding);
	}

	/**
	 * retryTimes and sleepTimeMs are stored as a boxed Integer and Long. Neither is range-checked
	 * here, so zero or negative values pass through unchanged.
	 */
	public MetaQSinkBuilder optionalRetryTimes(int retryTimes) {
		return setProperty("retryTimes", retryTimes);
	}

	public MetaQSinkBuilder optionalSleepTimeMs(long sleepTimeMs) {
		return setProperty("sleepTimeMs", sleepTimeMs);
	}

	public MetaQSinkBuilder optionalUnitName(String unitName) {
		return setProperty("unitName", unitName);
	}

	@Override
	public String getType() {
		return "metaq";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			// Both stay null until configure runs, and each getter falls back to the schema
			// separately when its own array is null.
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return MetaQSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
					return DataTypes.createRowTypeV2(MetaQSinkBuilder.this.schema.getFieldTypes(), MetaQSinkBuilder.this.schema.getFieldNames());
				}
				return DataTypes.createRowTypeV2(types, names);
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
				// The same sink instance is updated and returned, so calling configure again
				// overwrites the earlier arrays.
				types = fieldTypes;
				names = fieldNames;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				if (names == null) {
					return MetaQSinkBuilder.this.schema.getFieldNames();
				}
				return names;
			}

			@Override
			public DataType[] getFieldTypes() {
				if (types == null) {
					return MetaQSinkBuilder.this.schema.getFieldTypes();
				}
				return types;
			}
		};
	}
}
