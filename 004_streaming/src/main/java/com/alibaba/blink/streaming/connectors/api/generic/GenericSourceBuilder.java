/*
 * Defines a source for any connector type named at construction, with string properties and a
 * Schema set through GenericSourceConstructor. build() returns a ConnectorSource that rebuilds its
 * row type from the builder's schema on every getReturnType call. Its getSourceBuilder leads back
 * to this builder. There are no typed option setters, so every setting goes through setProperty as
 * a string.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class GenericSourceBuilder extends SourceBuilderBase {
	private final String sourceType;

	public GenericSourceBuilder(String sourceType) {
		this.sourceType = sourceType;
	}

	GenericSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	public GenericSourceBuilder setProperty(String key, String value) {
		this.properties.put(key, value);
		return this;
	}

	@Override
	public String getType() {
		return sourceType;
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
				return "GENERIC_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}

			@Override
			public SourceBuilder getSourceBuilder() {
				return GenericSourceBuilder.this;
			}
		};
	}
}
