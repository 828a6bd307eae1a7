/*
 * Collects DataHub sink settings as entries in the inherited property map, plus an optional row
 * converter held on the builder. build() wraps this builder in a ConnectorSink whose
 * getSinkBuilder hands the same builder back, so the settings travel with the sink. The sink's
 * field names and types start from the builder's Schema, and a later configure call replaces them
 * for that sink only. The schema is read only when a getter runs, so withSchema must have been
 * called by then, though not necessarily before build.
 */
package com.alibaba.blink.streaming.connectors.api.datahub;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class DataHubSinkBuilder extends SinkBuilderBase<Row> {
	/**
	 * Package-private, so code outside this package cannot attach the schema directly.
	 */
	DataHubSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	DataHubSinkBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	/**
	 * Each optional setter boxes its argument and stores it under a fixed key through setProperty,
	 * so the map value keeps its Java type, such as Integer or Long.
	 */
	public DataHubSinkBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public DataHubSinkBuilder optionalBatchSize(int batchSize) {
		return setProperty("batchSize", batchSize);
	}

	public DataHubSinkBuilder optionalBatchWriteTimeoutMs(long batchWriteTimeoutMs) {
		return setProperty("batchWriteTimeoutMs", batchWriteTimeoutMs);
	}

	public DataHubSinkBuilder optionalMaxBlockMessages(int maxBlockMessages) {
		return setProperty("maxBlockMessages", maxBlockMessages);
	}

	public DataHubSinkBuilder optionalConverter(RowConverter converter) {
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "datahub";
	}

	@Override
	public TableSink<Row> build() {
		// Each build call returns a new sink with its own unset names and types.
		return new ConnectorSink<Row>() {

			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return DataHubSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				// Uses the builder's schema until configure has stored field types; configure sets
				// names and types together, so checking types alone picks the right branch.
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
