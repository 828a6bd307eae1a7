/*
 * Collects settings for an "odps" source, whose only optional setting is a partition, and builds a
 * table source over the held schema. The built source returns this builder from getSourceBuilder,
 * so the settings stay with the builder rather than being copied.
 */
package com.alibaba.blink.streaming.connectors.api.odps;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class OdpsSourceBuilder extends SourceBuilderBase {

	OdpsSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	OdpsSourceBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public OdpsSourceBuilder optionalPartition(String partiton) {
		return setProperty("partition", partiton);
	}

	@Override
	public String getType() {
		return "odps";
	}

	@Override
	public TableSource build() {
		// The row type is made from the schema on each call, so the schema must be set first. The
		// source names itself "ODPS_SOURCE" and reports no table statistics.
		return new ConnectorSource<Row>() {
			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "ODPS_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}

			@Override
			public SourceBuilder getSourceBuilder() {
				return OdpsSourceBuilder.this;
			}
		};
	}
}
