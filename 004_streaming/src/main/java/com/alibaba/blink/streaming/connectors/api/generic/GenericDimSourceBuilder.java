/*
 * Builds a dimension source for whatever connector type string is given at construction, with
 * string-only properties and a Schema attached by the package's constructor class. build() returns
 * a ConnectorDimSource that refers back to this builder. It computes its row type from the schema
 * on each call, so the schema must be set before that type is requested.
 */
package com.alibaba.blink.streaming.connectors.api.generic;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;

public class GenericDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {
	private final String dimSourceType;

	public GenericDimSourceBuilder(String dimSourceType) {
		this.dimSourceType = dimSourceType;
	}

	GenericDimSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	/**
	 * Unlike the DataHub setters, this one is public and takes only strings, so callers may add
	 * arbitrary keys.
	 */
	public GenericDimSourceBuilder setProperty(String key, String value) {
		this.properties.put(key, value);
		return this;
	}

	@Override
	public String getType() {
		return dimSourceType;
	}

	@Override
	public StreamTableSource<BaseRow> build() {
		return new ConnectorDimSource<BaseRow>() {
			@Override
			public DimSourceBuilder getDimSourceBuilder() {
				return GenericDimSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "GENERIC_DIM_SOURCE";
			}
		};
	}
}
