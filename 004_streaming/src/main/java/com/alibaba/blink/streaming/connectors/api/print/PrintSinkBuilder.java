/*
 * Collects settings for a print sink and turns them into a Flink table sink of Row values. Setters
 * store values in the inherited property map under fixed keys and return the builder so calls
 * chain. build wraps the builder in an anonymous ConnectorSink whose getSinkBuilder hands the same
 * builder back, so the properties travel with the sink. Field names and types come from the
 * builder's schema until configure supplies its own.
 */
package com.alibaba.blink.streaming.connectors.api.print;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Print sink builder.
 */
public class PrintSinkBuilder extends SinkBuilderBase<Row> {

	PrintSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	PrintSinkBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public PrintSinkBuilder optionalIgnoreWrite(boolean ignoreWrite) {
		return setProperty("ignoreWrite", ignoreWrite);
	}

	@Override
	public String getType() {
		return "print";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			// Both stay null until configure runs and are always set together, so checking one
			// stands for both.
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return PrintSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
					// The schema is read from the enclosing builder on each call, so a later
					// withSchema on the builder changes what this sink reports.
					return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
				} else {
					return DataTypes.createRowTypeV2(types, names);
				}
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
