/*
 * Gathers settings for an rds sink and builds a Flink table sink of Row values from them. Optional
 * setters store typed values in the inherited property map under fixed keys and return the builder
 * for chaining, except optionalConverter, which sets the inherited converter field. build returns
 * an anonymous ConnectorSink that hands this builder back through getSinkBuilder and reports
 * fields from the schema until configure replaces them.
 */
package com.alibaba.blink.streaming.connectors.api.rds;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * RDS Sink Builder.
 */
public class RDSSinkBuilder extends SinkBuilderBase<Row> {

	RDSSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	RDSSinkBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public RDSSinkBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public RDSSinkBuilder optionalBatchSize(int batchSize) {
		return setProperty("batchSize", batchSize);
	}

	public RDSSinkBuilder optionalBufferSize(int bufferSize) {
		return setProperty("bufferSize", bufferSize);
	}

	public RDSSinkBuilder optionalFlushIntervalMS(long flushIntervalMs) {
		return setProperty("flushIntervalMs", flushIntervalMs);
	}

	public RDSSinkBuilder optionalExcludeUpdateColumns(String excludeUpdateColumns) {
		return setProperty("excludeUpdateColumns", excludeUpdateColumns);
	}

	public RDSSinkBuilder optionalIgnoreDelete(boolean ignoreDelete) {
		return setProperty("ignoreDelete", ignoreDelete);
	}

	public RDSSinkBuilder optionalPartitionBy(String partitionBy) {
		return setProperty("partitionBy", partitionBy);
	}

	public RDSSinkBuilder optionalShuffleEmptyKey(boolean shuffleEmptyKey) {
		return setProperty("shuffleEmptyKey", shuffleEmptyKey);
	}

	/**
	 * Held as a field rather than a property, so it is not part of the key-value map that
	 * setProperty fills.
	 */
	public RDSSinkBuilder optionalConverter(RowConverter converter) {
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "rds";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			// Null until configure runs; while they are null, the getters below fall back to the
			// builder's schema.
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return RDSSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
					// The schema is read from the enclosing builder on each call, so a later
					// withSchema on the builder also changes what this sink reports.
					return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
				} else {
					return DataTypes.createRowTypeV2(types, names);
				}
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
				// Overwrites this sink in place and returns it rather than a copy, so a second
				// configure call replaces the first and all getters switch from the schema to
				// these arrays.
				this.types = fieldTypes;
				this.names = fieldNames;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				if (names == null) {
					return schema.getFieldNames();
				} else {
					return names;
				}
			}

			@Override
			public DataType[] getFieldTypes() {
				if (types == null) {
					return schema.getFieldTypes();
				} else {
					return types;
				}
			}
		};
	}
}
