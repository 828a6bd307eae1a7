package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Builder of a sink implemented by a user class, with properties limited to strings.
 */
public class CustomSinkBuilder extends SinkBuilderBase<Row> {

	CustomSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	public CustomSinkBuilder setProperty(String key, String value) {
		this.properties.put(key, value);
		return this;
	}

	@Override
	public String getType() {
		return "custom";
	}

	@Override
	public TableSink<Row> build() {
		// Field names and types fall back to the schema until configure is called.
		return new ConnectorSink<Row>() {

			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return CustomSinkBuilder.this;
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
