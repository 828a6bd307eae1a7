/*
 * Collects sink settings for the "swift" type into the inherited properties map, schema and
 * converter, and build() wraps them in a ConnectorSink. SwiftSinkConstructor sets the schema,
 * topic and swiftZk first. The public optional* methods add further settings through setProperty,
 * except the converter, which is kept in its own field. The sink returned by build() reports the
 * builder's schema until the planner calls configure(). After that call it reports the names and
 * types it was given.
 */
package com.alibaba.blink.streaming.connectors.api.swift;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.router.PhysicalTableNameRouter;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.plan.util.SqlGenUtil;
import org.apache.flink.table.sdk.ConnectorSink;
import org.apache.flink.table.sdk.SinkBuilder;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.types.Row;

public class SwiftSinkBuilder extends SinkBuilderBase<Row> {

	SwiftSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	/**
	 * <p>
	 * {@link PhysicalTableNameRouter} is supported in this sink.
	 */
	public SwiftSinkBuilder setProperty(String property, Object value) {
		// Only a non-null PhysicalTableNameRouter stored under the key "router" is serialized and
		// kept as a hex string, so the map holds text for it. Any other key, or a "router" value
		// of another type, is stored unchanged.
		if ("router".equals(property) && null != value && (value instanceof PhysicalTableNameRouter)) {
			properties.put(property, SqlGenUtil.string2HexString(SqlGenUtil.serializeObject(value)));
		} else {
			properties.put(property, value);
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

	public SwiftSinkBuilder optionalConverterClass(String converterClassName) {
		return setProperty("converterClass", converterClassName);
	}

	/**
	 * The converter goes into a field rather than the properties map, so it is not among the
	 * string-keyed settings.
	 */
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
			// Both arrays stay null until configure() is called. Until then every getter falls
			// back to the builder's schema.
			private TypeInformation<?>[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return SwiftSinkBuilder.this;
			}

			@Override
			public TypeInformation<Row> getOutputType() {
				if (types == null) {
					return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
				} else {
					return new RowTypeInfo(types, names);
				}
			}

			@Override
			public TableSink<Row> configure(String[] fieldNames, TypeInformation<?>[] fieldTypes) {
				// Stores the arrays as given and returns this same sink. Each build() call creates
				// a new sink, so a configure() call changes only that instance.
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
