/*
 * Collects configuration for a dim source and turns it into a table source. The package-private
 * withSchema and setProperty let same-package code, such as the constructor, fill in the schema
 * and the required keys. Each public optional method forwards one value under a fixed key through
 * setProperty and returns this for chaining. build wraps the builder in an anonymous
 * ConnectorDimSource that hands the builder itself back and derives its row type from the
 * builder's schema.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;

/**
 * builder of Tddl dim source.
 */
public class TDDLDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {
    /**
     * Package-private, so only code in this package can set the schema; getReturnType of the built
     * source reads it.
     */
    TDDLDimSourceBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    TDDLDimSourceBuilder setProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }
    /*==========Optional Parameters==========*/

    /**
     * whether to use sharding.
     *
     * @return TDDLDimSourceBuilder
     */
    public TDDLDimSourceBuilder optionalIsSharding(boolean isSharding) {
        return setProperty("isSharding", isSharding);
    }

    /**
     * unit name of tddl datasource.
     */
    public TDDLDimSourceBuilder optionalUnitName(String unitName) {
        return setProperty("unitName", unitName);
    }

    /**
     * retry times of query.
     */
    public TDDLDimSourceBuilder optionalMaxRetryTimes(int maxRetryTimes) {
        return setProperty("maxRetryTimes", maxRetryTimes);
    }

    /**
     * type of cache.
     */
    public TDDLDimSourceBuilder optionalCache(String cache) {
        return setProperty("cache", cache);
    }

    /**
     * cache size.
     */
    public TDDLDimSourceBuilder optionalCacheSize(int cacheSize) {
        return setProperty("cacheSize", cacheSize);
    }

    /**
     * reload cache time interval.
     */
    public TDDLDimSourceBuilder optionalCacheTTLMs(long cacheTTLMs) {
        return setProperty("cacheTTLMs", cacheTTLMs);
    }

    /**
     * cache reload time blacklist.
     */
    public TDDLDimSourceBuilder optionalCacheReloadTimeBlackList(String cacheReloadTimeBlackList) {
        return setProperty("cacheReloadTimeBlackList", cacheReloadTimeBlackList);
    }

    @Override
    public String getType() {
        return "tddl";
    }

    /**
     * The returned source keeps a reference to this builder rather than a snapshot, so schema or
     * properties changed after build are still seen through getDimSourceBuilder and getReturnType.
     */
    @Override
    public StreamTableSource<BaseRow> build() {
        return new ConnectorDimSource<BaseRow>() {
            @Override
            public DimSourceBuilder getDimSourceBuilder() {
                return TDDLDimSourceBuilder.this;
            }

            @Override
            public DataType getReturnType() {
                // Rebuilt from the schema's field types and names on every call; a schema with
                // fields id and name yields a two-field row type in that order.
                return DataTypes.createRowTypeV2(
                        TDDLDimSourceBuilder.this.schema.getFieldTypes(),
                        TDDLDimSourceBuilder.this.schema.getFieldNames());
            }

            @Override
            public String explainSource() {
                return "tddl";
            }
        };
    }
}
