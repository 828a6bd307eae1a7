/*
 * Describes an HDFS table sink through a fluent builder. HDFSSinkConstructor supplies the schema
 * and output path, optional calls add a line delimiter, a charset and a row converter, and build()
 * returns a ConnectorSink that points back to this builder. Field names and types come from the
 * builder's schema until configure is called. After that, the sink reports the arrays passed to
 * configure.
 */
package com.alibaba.blink.streaming.connectors.api.hdfs;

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
 * A builder class for {@link TableSink}. Users should not directly create this builder, but obtain it
 * from {@link HDFSSinkConstructor}.
 */
public class HDFSSinkBuilder extends SinkBuilderBase<Row> {

	HDFSSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	HDFSSinkBuilder setProperty(String key, Object v) {
		properties.put(key, v);
		return this;
	}

	public HDFSSinkBuilder optionalLineDelimiter(String lineDelimiter) {
		return setProperty("lineDelimiter", lineDelimiter);
	}

	public HDFSSinkBuilder optionalCharset(String charset) {
		return setProperty("charset", charset);
	}

	public HDFSSinkBuilder optionalConverter(RowConverter converter) {
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "hdfs";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			// Both arrays stay null until configure runs, and while an array is null its getter
			// falls back to the builder's schema.
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return HDFSSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				// Only types is tested here, so the output type follows the schema until configure
				// has stored field types.
				if (types == null) {
					return DataTypes.createRowTypeV2(HDFSSinkBuilder.this.schema.getFieldTypes(), HDFSSinkBuilder.this.schema.getFieldNames());
				}
				return DataTypes.createRowTypeV2(types, names);
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
				// This updates and returns the same sink rather than a new one, so every later
				// getter call sees the configured names and types.
				types = fieldTypes;
				names = fieldNames;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				if (names == null) {
					return HDFSSinkBuilder.this.schema.getFieldNames();
				}
				return names;
			}

			@Override
			public DataType[] getFieldTypes() {
				if (types == null) {
					return HDFSSinkBuilder.this.schema.getFieldTypes();
				}
				return types;
			}
		};
	}

}
