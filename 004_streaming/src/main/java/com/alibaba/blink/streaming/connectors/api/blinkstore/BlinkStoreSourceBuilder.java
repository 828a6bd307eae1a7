/*
 * Collects the settings for a "blinkstore" table source and produces a ConnectorSource that reads
 * schema and properties back from this builder. BlinkStoreSourceConstructor supplies the schema
 * and the required keys through the package-private setters. The optional* setters add scan and
 * batch tuning, and the source collector goes into its own inherited field.
 */
package com.alibaba.blink.streaming.connectors.api.blinkstore;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class BlinkStoreSourceBuilder extends SourceBuilderBase {
    /**
     * Package-private; the schema is read lazily by the built source's getReturnType.
     */
    BlinkStoreSourceBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    /**
     * Stores under key k in the inherited properties, with primitive arguments autoboxed.
     */
    BlinkStoreSourceBuilder setProperty(String k, Object v) {
        this.properties.put(k, v);
        return this;
    }

    @Override
    public String getType() {
        // The type tag is "blinkstore", while the built source explains itself as
        // "BLINKSTORE_SOURCE".
        return "blinkstore";
    }

    /**
     * Each optional setter writes one fixed key and returns this builder for chaining.
     */
    public BlinkStoreSourceBuilder optionalScanStartKey(String value) {
        return setProperty("scanStartKey", value);
    }

    public BlinkStoreSourceBuilder optionalScanStopKey(String value) {
        return setProperty("scanStopKey", value);
    }

    public BlinkStoreSourceBuilder optionalScanBatchSize(int value) {
        return setProperty("scanBatchSize", value);
    }

    public BlinkStoreSourceBuilder optionalScanPrefetchCount(int value) {
        return setProperty("scanPrefetchCount", value);
    }

    public BlinkStoreSourceBuilder optionalScanConcurrencyPertask(int value) {
        return setProperty("scanConcurrencyPertask", value);
    }

    public BlinkStoreSourceBuilder optionalProjectTableBatchSource(boolean value) {
        return setProperty("projectTableBatchSource", value);
    }

    public BlinkStoreSourceBuilder optionalBatchSourceParallelism(int value) {
        return setProperty("batchSourceParallelism", value);
    }

    public BlinkStoreSourceBuilder optionalScanByteSize(int value) {
        return setProperty("scanByteSize", value);
    }

    public BlinkStoreSourceBuilder optionalStreamSourceExitAfterFinish(boolean value) {
        return setProperty("streamSourceExitAfterFinish", value);
    }

    public BlinkStoreSourceBuilder optionalSourceCollector(SourceCollector collector) {
        // The collector is kept in the inherited sourceCollector field, not in the properties.
        this.sourceCollector = collector;
        return this;
    }

    public TableSource build() {
        // The anonymous source keeps no state; each method delegates to the enclosing builder or
        // returns a constant.
        return new ConnectorSource<Row>() {
            @Override
            public SourceBuilder getSourceBuilder() {
                return BlinkStoreSourceBuilder.this;
            }

            @Override
            public TableStats getTableStats() {
                // Reports no statistics: null is returned rather than an empty TableStats.
                return null;
            }

            @Override
            public DataType getReturnType() {
                // Rebuilt from the schema on every call, so a schema never set on this builder
                // fails here.
                return DataTypes.createRowTypeV2(schema.getFieldTypes(), schema.getFieldNames());
            }

            @Override
            public String explainSource() {
                return "BLINKSTORE_SOURCE";
            }
        };
    }
}
