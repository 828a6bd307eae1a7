/*
 * Collects the settings for an "alihbase" lookup (dimension) source and turns them into a table
 * source. A schema plus property entries are gathered on this builder, and build() wraps the
 * builder in a ConnectorDimSource that reads them back. withSchema and setProperty are
 * package-private, so only same-package code such as AliHBaseDimSourceConstructor can supply the
 * schema and the required keys. The public optional* setters then add tuning entries before
 * build() is called.
 */
package com.alibaba.blink.streaming.connectors.api.alihbase;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;

public class AliHBaseDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {
    /**
     * Replaces the inherited schema field and returns this builder for chaining. build() does not
     * copy the schema, so the schema in place when the source is queried is the one used.
     */
    AliHBaseDimSourceBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    /**
     * Shared store path for every property: the value is put into the inherited properties under
     * key k. Primitive arguments arrive here autoboxed, for example an int becomes an Integer.
     */
    AliHBaseDimSourceBuilder setProperty(String k, Object v) {
        this.properties.put(k, v);
        return this;
    }
    // -------------------------- Optional properties -------------------------

    public AliHBaseDimSourceBuilder optionalMaxRetryTimes(int retryTimes) {
        // Each optional setter stores its argument under a fixed key through setProperty and
        // returns this builder, so calls can be chained in any order.
        return setProperty("maxRetryTimes", retryTimes);
    }

    public AliHBaseDimSourceBuilder optionalPartitionedJoin(boolean partitionedJoin) {
        return setProperty("partitionedJoin", partitionedJoin);
    }

    public AliHBaseDimSourceBuilder optionalShuffleEmptyKey(boolean shuffleEmptyKey) {
        return setProperty("shuffleEmptyKey", shuffleEmptyKey);
    }

    public AliHBaseDimSourceBuilder optionalCache(String cache) {
        return setProperty("cache", cache);
    }

    public AliHBaseDimSourceBuilder optionalCacheSize(int size) {
        return setProperty("cacheSize", size);
    }

    public AliHBaseDimSourceBuilder optionalCacheTTLMs(long ttl) {
        // The TTL is passed as a long, so it is stored as a Long rather than an Integer; anything
        // that reads the "cacheTTLMs" entry sees that boxed type.
        return setProperty("cacheTTLMs", ttl);
    }

    public AliHBaseDimSourceBuilder optionalCacheReloadTimeBlackList(String blacklist) {
        return setProperty("cacheReloadTimeBlackList", blacklist);
    }

    public AliHBaseDimSourceBuilder optionalCacheScanLimit(int limit) {
        return setProperty("cacheScanLimit", limit);
    }

    public AliHBaseDimSourceBuilder optionalAsync(boolean async) {
        return setProperty("async", async);
    }

    public AliHBaseDimSourceBuilder optionalAsyncResultOrder(String orderMode) {
        return setProperty("asyncResultOrder", orderMode);
    }

    public AliHBaseDimSourceBuilder optionalAsyncTimeoutMs(long timeoutMs) {
        return setProperty("asyncTimeoutMs", timeoutMs);
    }

    public AliHBaseDimSourceBuilder optionalAsyncCapacity(int capacity) {
        return setProperty("asyncCapacity", capacity);
    }

    public AliHBaseDimSourceBuilder optionalAsyncCallbackThreads(int callbackThreads) {
        return setProperty("asyncCallbackThreads", callbackThreads);
    }

    public AliHBaseDimSourceBuilder optionalAsyncConnectionQueueMaxsize(int maxsize) {
        return setProperty("asyncConnectionQueueMaxsize", maxsize);
    }

    public AliHBaseDimSourceBuilder optionalAsyncCallbackQueueMaxsize(int maxsize) {
        return setProperty("asyncCallbackQueueMaxsize", maxsize);
    }

    // ------------------------------------------------------------------------

    @Override
    public String getType() {
        // Connector type tag for this builder, the same string that explainSource on the built
        // source reports.
        return "alihbase";
    }

    @Override
    public StreamTableSource<BaseRow> build() {
        // The returned source holds no state of its own; every method delegates to the enclosing
        // builder.
        return new ConnectorDimSource<BaseRow>() {
            @Override
            public DataType getReturnType() {
                // The row type is rebuilt from the schema's field types and names on each call. A
                // schema that was never set therefore fails here with a NullPointerException, not
                // at build time.
                return DataTypes.createRowTypeV2(
                    schema.getFieldTypes(),
                    schema.getFieldNames());
            }

            @Override
            public DimSourceBuilder getDimSourceBuilder() {
                // Hands back the enclosing builder itself, so its schema and accumulated
                // properties stay reachable from the built source.
                return AliHBaseDimSourceBuilder.this;
            }

            @Override
            public String explainSource() {
                return "alihbase";
            }
        };
    }
}
