/*
 * Gathers settings for a swift sink and builds a Flink table sink of Row values from them.
 * setProperty, public here, stores values in the inherited property map and turns a routing object
 * into a hex string first. The optional setters go through it, while optionalConverter sets the
 * inherited converter field directly. build returns an anonymous ConnectorSink that returns this
 * builder from getSinkBuilder and reports fields from the schema until configure overrides them.
 */
package com.alibaba.blink.streaming.connectors.api.swift;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.router.PhysicalTableNameRouter;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.sqlgen.SqlGenUtil;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Swift sink builder.
 */
public class SwiftSinkBuilder extends SinkBuilderBase<Row> {

	SwiftSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	public SwiftSinkBuilder setProperty(String key, Object value) {
		// a router object is stored as the hex string of its serialized form
		if ("router".equals(key) && value != null && value instanceof PhysicalTableNameRouter) {
			this.properties.put(key, SqlGenUtil.string2HexString(SqlGenUtil.serializeObject(value)));
		} else {
			this.properties.put(key, value);
		}
		return this;
	}

	public SwiftSinkBuilder optionalWriterConfigKey(String writerConfigKey) {
		return setProperty("writerConfigKey", writerConfigKey);
	}

	public SwiftSinkBuilder optionalClientConfigKey(String clientConfigKey) {
		return setProperty("clientConfigKey", clientConfigKey);
	}

	public SwiftSinkBuilder optionalUnsafe(boolean unsafe) {
		return setProperty("unsafe", unsafe);
	}

	/**
	 * Stores only a class name as a string, separate from the converter object that
	 * optionalConverter sets.
	 */
	public SwiftSinkBuilder optionalConverterClass(String converterClass) {
		return setProperty("converterClass", converterClass);
	}

	public SwiftSinkBuilder optionalConverter(RowConverter converter) {
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "swift";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {

			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return SwiftSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				if (types == null) {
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
