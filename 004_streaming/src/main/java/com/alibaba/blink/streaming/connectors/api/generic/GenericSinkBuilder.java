/*
 * Makes a sink for any connector type named at construction, storing string properties and a
 * Schema attached by GenericSinkConstructor. build() yields a ConnectorSink that returns this
 * builder from getSinkBuilder. It reports field names and types from the schema until configure
 * supplies its own. Each build call creates a fresh sink with unset fields, so configuring one
 * sink leaves other sinks and the builder unchanged.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class GenericSinkBuilder extends SinkBuilderBase<Row> {
	private final String sinkType;

	public GenericSinkBuilder(String sinkType) {
		this.sinkType = sinkType;
	}

	GenericSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	public GenericSinkBuilder setProperty(String key, String value) {
		this.properties.put(key, value);
		return this;
	}

	@Override
	public String getType() {
		return sinkType;
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return GenericSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
					return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
				}
				return DataTypes.createRowTypeV2(types, names);
			}

			// Stores the caller's arrays by reference and returns the same sink, so later changes
			// to those arrays show through the getters.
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
