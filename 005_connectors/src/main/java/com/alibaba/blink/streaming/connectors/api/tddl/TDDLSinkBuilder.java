/*
 * Collects write settings for a "tddl" sink into the inherited properties map, schema and
 * converter, and build() turns them into a ConnectorSink. TDDLSinkConstructor sets the schema and
 * the required properties through the package-private methods. The public optional* methods add
 * sharding, retry, buffering and batching settings. The built sink reports the builder's schema
 * until the planner calls configure(), after which the supplied names and types take over.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.sdk.ConnectorSink;
import org.apache.flink.table.sdk.SinkBuilder;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.types.Row;

public class TDDLSinkBuilder extends SinkBuilderBase<Row> {

	TDDLSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	/**
	 * Package-private and, unlike SwiftSinkBuilder.setProperty, stores every value unchanged, with
	 * no router serialization.
	 */
	TDDLSinkBuilder setProperty(String property, Object value) {
		properties.put(property, value);
		return this;
	}

	public TDDLSinkBuilder optionalIsSharding(boolean isSharding) {
		return setProperty("isSharding", isSharding);
	}

	public TDDLSinkBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public TDDLSinkBuilder optionalUnitName(String unitName) {
		return setProperty("unitName", unitName);
	}

	public TDDLSinkBuilder optionalBufferSize(int bufferSize) {
		return setProperty("bufferSize", bufferSize);
	}

	/**
	 * Stored as a long under "flushIntervalMs", alongside the int-valued buffer and batch sizes.
	 */
	public TDDLSinkBuilder optionalFlushIntervalMs(long flushIntervalMs) {
		return setProperty("flushIntervalMs", flushIntervalMs);
	}

	public TDDLSinkBuilder optionalBatchSize(int batchSize) {
		return setProperty("batchSize", batchSize);
	}

	/**
	 * Kept as a single string, and no parsing is done here.
	 */
	public TDDLSinkBuilder optionalExcludeUpdateColumns(String excludeUpdateColumns) {
		return setProperty("excludeUpdateColumns", excludeUpdateColumns);
	}

	/**
	 * The converter goes into a field rather than the properties map.
	 */
	public TDDLSinkBuilder optionalConverter(RowConverter converter) {
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "tddl";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {
			// Both arrays stay null until configure() is called. Each getter checks its own field,
			// so the schema is used until then.
			private TypeInformation<?>[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return TDDLSinkBuilder.this;
			}

			@Override
			public TypeInformation<Row> getOutputType() {
				if (types == null) {
					return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
				} else {
					// Uses the configured types and names together, since configure() sets both in
					// one call.
					return new RowTypeInfo(types, names);
				}
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, TypeInformation<?>[] fieldTypes) {
				// Stores the arrays as given and returns this sink. A new sink from another
				// build() call starts again from the schema.
				this.types = fieldTypes;
				this.names = fieldNames;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				return names == null ? schema.getFieldNames() : names;
			}

			@Override
			public TypeInformation<?>[] getFieldTypes() {
				return types == null ? schema.getFieldTypes() : types;
			}
		};
	}
}
