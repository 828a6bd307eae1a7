/*
 * Collects settings for an "odps" sink and builds a table sink of rows. The sink starts out
 * describing the builder's schema. A later configure call replaces the field names and types on
 * that same sink object.
 */
package com.alibaba.blink.streaming.connectors.api.odps;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class OdpsSinkBuilder extends SinkBuilderBase<Row> {

	OdpsSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	OdpsSinkBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public OdpsSinkBuilder optionalPartition(String partition) {
		return setProperty("partition", partition);
	}

	public OdpsSinkBuilder optionalOverwrite(boolean overWrite) {
		return setProperty("isOverWrite", overWrite);
	}

	@Override
	public String getType() {
		return "odps";
	}

	@Override
	public TableSink<Row> build() {
		// Until configure runs, types and names stay null and each getter falls back to the
		// schema. After configure(["a","b"], [t1, t2]) the getters return those arrays, and the
		// output row type is built from them.
		return new ConnectorSink<Row>() {
			private DataType[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return OdpsSinkBuilder.this;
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
