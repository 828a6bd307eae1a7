package com.alibaba.blink.streaming.connectors.api.custom;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Builder of a source implemented by a user class, with properties limited to strings.
 */
public class CustomSourceBuilder extends SourceBuilderBase {

	CustomSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	public CustomSourceBuilder setProperty(String key, String value) {
		this.properties.put(key, value);
		return this;
	}

	@Override
	public String getType() {
		return "custom";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "CUSTOM_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}

			@Override
			public SourceBuilder getSourceBuilder() {
				return CustomSourceBuilder.this;
			}
		};
	}
}
