/*
 * Collects settings for a "tddl" dimension table source, and build() exposes them through a
 * ConnectorDimSource. withSchema and setProperty are package-private. The schema and the required
 * properties are therefore set by package code such as TDDLDimSourceConstructor, which first
 * checks that the schema has primary keys. The returned source is synchronous and non-temporal,
 * and it returns null for the unique keys, the async config and both fetch functions. Only its
 * builder, row type and source description carry information.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import java.util.Collection;
import java.util.List;

import org.apache.calcite.util.mapping.IntPair;
import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.streaming.api.functions.async.AsyncFunction;
import org.apache.flink.table.api.java.UniqueKey;
import org.apache.flink.table.sdk.ConnectorDimSource;
import org.apache.flink.table.sdk.DimSourceBuilder;
import org.apache.flink.table.sources.AsyncConfig;
import org.apache.flink.table.sources.DimensionTableSource;
import org.apache.flink.types.Row;

@SuppressWarnings("unused")
public class TDDLDimSourceBuilder extends DimSourceBuilderBase<Row> {

	TDDLDimSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	TDDLDimSourceBuilder setProperty(String property, Object value) {
		properties.put(property, value);
		return this;
	}

	public TDDLDimSourceBuilder optionalIsSharding(boolean isSharding) {
		return setProperty("isSharding", isSharding);
	}

	public TDDLDimSourceBuilder optionalUnitName(String unitName) {
		return setProperty("unitName", unitName);
	}

	public TDDLDimSourceBuilder optionalMaxRetryTimes(int maxRetryTimes) {
		return setProperty("maxRetryTimes", maxRetryTimes);
	}

	/**
	 * The strategy is stored as the raw string, and no value is checked here. The same holds for
	 * the size, TTL and blacklist settings below.
	 */
	public TDDLDimSourceBuilder optionalCache(String cacheStrategy) {
		return setProperty("cache", cacheStrategy);
	}

	public TDDLDimSourceBuilder optionalCacheSize(int cacheSize) {
		return setProperty("cacheSize", cacheSize);
	}

	public TDDLDimSourceBuilder optionalCacheTTLMs(long cacheTTLMs) {
		return setProperty("cacheTTLMs", cacheTTLMs);
	}

	public TDDLDimSourceBuilder optionalCacheReloadTimeBlackList(String cacheReloadTimeBlackList) {
		return setProperty("cacheReloadTimeBlackList", cacheReloadTimeBlackList);
	}

	@Override
	public String getType() {
		return "tddl";
	}

	@Override
	public DimensionTableSource<Row> build() {
		// Every method of this source answers from constants or from the builder, so it keeps no
		// state of its own.
		return new ConnectorDimSource<Row>() {
			@Override
			public DimSourceBuilder getDimSourceBuilder() {
				return TDDLDimSourceBuilder.this;
			}

			@Override
			public boolean isAsync() {
				// Reports a synchronous source, which matches getAsyncConfig and
				// getAsyncFetchFunction both returning null.
				return false;
			}

			@Override
			public AsyncConfig getAsyncConfig() {
				return null;
			}

			@Override
			public AsyncFunction<Row, Row> getAsyncFetchFunction(List<IntPair> equalConditionFields) {
				return null;
			}

			@Override
			public FlatMapFunction<Row, Row> getFetchFunction(List<IntPair> equalConditionFields) {
				// Returns null whatever join fields are passed, so no fetch function is built
				// here.
				return null;
			}

			@Override
			public Collection<UniqueKey> getUniqueKeys() {
				// Returns null rather than an empty collection.
				return null;
			}

			@Override
			public boolean isTemporal() {
				return false;
			}

			@Override
			public TypeInformation<Row> getReturnType() {
				// Built fresh from the builder's schema on each call, so a schema set after
				// build() is still seen.
				return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "tddl";
			}
		};
	}
}
