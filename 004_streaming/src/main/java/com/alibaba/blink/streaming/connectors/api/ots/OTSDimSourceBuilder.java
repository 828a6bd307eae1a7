/*
 * Collects settings for an "ots" dimension source of BaseRow records and builds a stream table
 * source over the held schema. The only optional settings are cache settings. Values go under
 * fixed string keys in the inherited properties, and each setter returns the builder so calls can
 * be chained.
 */
package com.alibaba.blink.streaming.connectors.api.ots;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;

public class OTSDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {

	OTSDimSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	OTSDimSourceBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public OTSDimSourceBuilder optionalCache(String cache) {
		return setProperty("cache", cache);
	}

	public OTSDimSourceBuilder optionalCacheSize(int cacheSize) {
		return setProperty("cacheSize", cacheSize);
	}
	/**
	 * The TTL is stored as a long under "cacheTTLMs", while the cache size is stored as an int.
	 */
	public OTSDimSourceBuilder optionalCacheTTLMs(long cacheTTLMs) {
		return setProperty("cacheTTLMs", cacheTTLMs);
	}

	@Override
	public String getType() {
		return "ots";
	}

	@Override
	public StreamTableSource<BaseRow> build() {
		// Hands this builder back from getDimSourceBuilder and builds the row type from the schema
		// on each call. explainSource returns the same "ots" string as getType.
		return new ConnectorDimSource<BaseRow>() {
			@Override
			public DimSourceBuilder getDimSourceBuilder() {
				return OTSDimSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "ots";
			}
		};
	}
}
