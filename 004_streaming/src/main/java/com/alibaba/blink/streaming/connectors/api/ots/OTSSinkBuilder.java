/*
 * Collects settings for an "ots" sink of rows and builds a table sink from them. The optional
 * setters store buffering, batching, retry, delete and partition settings under fixed string keys
 * and return the builder so calls can be chained. A custom row converter is held in a field rather
 * than in the properties. The built sink starts out with the builder's schema, and configure
 * replaces its field names and types in place.
 */
package com.alibaba.blink.streaming.connectors.api.ots;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class OTSSinkBuilder extends SinkBuilderBase<Row> {

	/**
	 * This method is package-private, so the schema is attached only from within this package. The
	 * built sink falls back to this schema until it is configured.
	 */
	OTSSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	OTSSinkBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	/**
	 * Buffer size
	 */
	public OTSSinkBuilder optionalBufferSize(int bufferSize) {
		return setProperty("bufferSize", bufferSize);
	}

	/**
	 * Timeout for batch write to ots
	 */
	public OTSSinkBuilder optionalBatchWriteTimeoutMs(long batchWriteTimeoutMs) {
		return setProperty("batchWriteTimeoutMs", batchWriteTimeoutMs);
	}

	/**
	 * Size of batch write to ots
	 */
	public OTSSinkBuilder optionalBatchSize(int batchSize) {
		return setProperty("batchSize", batchSize);
	}

	/**
	 * Interval of retry write to ots when an error occurs
	 */
	public OTSSinkBuilder optionalRetryIntervalMs(long retryIntervalMs) {
		return setProperty("retryIntervalMs", retryIntervalMs);
	}

	/**
	 * Max retry times write to ots when an error occurs
	 */
	public OTSSinkBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	/**
	 * Ignore delete operation when it is true
	 */
	public OTSSinkBuilder optionalIgnoreDelete(boolean ignoreDelete) {
		return setProperty("ignoreDelete", ignoreDelete);
	}

	public OTSSinkBuilder optionalPartitionBy(String partitionBy) {
		return setProperty("partitionBy", partitionBy);
	}

	public OTSSinkBuilder optionalShuffleEmptyKey(boolean shuffleEmptyKey) {
		return setProperty("shuffleEmptyKey", shuffleEmptyKey);
	}

	/** user can define its own row converter */
	public OTSSinkBuilder optionalConverter(RowConverter converter) {
		// The converter goes into the inherited converter field rather than the keyed properties.
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "ots";
	}

	@Override
	public TableSink<Row> build() {
		// types and names start null, and each getter uses the schema while they are null. Before
		// configure, getFieldNames returns schema.getFieldNames(); after configure(["k","v"], [t1,
		// t2]) it returns ["k","v"].
		return new ConnectorSink<Row>() {
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return OTSSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
					return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
				}
				return DataTypes.createRowTypeV2(types, names);
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
				this.types = fieldTypes;
				this.names = fieldNames;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				if (names == null) {
					return schema.getFieldNames();
				}
				return names;
			}

			@Override
			public DataType[] getFieldTypes() {
				if (types == null) {
					return schema.getFieldTypes();
				}
				return types;
			}
		};
	}
}
