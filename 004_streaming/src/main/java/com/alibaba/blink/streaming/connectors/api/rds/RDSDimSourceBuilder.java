/*
 * Gathers settings for an rds dimension-table source and produces a Flink stream table source from
 * them. Each optional setter writes one typed value into the inherited property map under a fixed
 * key and returns the builder so calls chain. build wraps the builder in an anonymous
 * ConnectorDimSource that returns the same builder from getDimSourceBuilder, so later stages can
 * read the properties.
 */
package com.alibaba.blink.streaming.connectors.api.rds;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;

/**
 * RDS Dim source builder.
 */
public class RDSDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {

	/**
	 * Package-private; RDSDimSourceConstructor calls this after it has checked that the schema has
	 * a primary key.
	 */
	RDSDimSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	RDSDimSourceBuilder setProperty(String key, Object value) {
		this.properties.put(key, value);
		return this;
	}

	public RDSDimSourceBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	public RDSDimSourceBuilder optionalCache(String cache) {
		return setProperty("cache", cache);
	}

	public RDSDimSourceBuilder optionalCacheSize(int cacheSize) {
		return setProperty("cacheSize", cacheSize);
	}

	public RDSDimSourceBuilder optionalCacheTTLMs(long cacheTTLMs) {
		return setProperty("cacheTTLMs", cacheTTLMs);
	}

	public RDSDimSourceBuilder optionalCacheReloadTimeBlackList(String cacheReloadTimeBlackList) {
		return setProperty("cacheReloadTimeBlackList", cacheReloadTimeBlackList);
	}

	@Override
	public String getType() {
		return "rds";
	}

	@Override
	public StreamTableSource<BaseRow> build() {
		return new ConnectorDimSource<BaseRow>() {
			@Override
			public DimSourceBuilder getDimSourceBuilder() {
				return RDSDimSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				// There is no configure step here, so the row type always follows the schema, read
				// from the builder on each call.
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "rds";
			}
		};
	}
}
