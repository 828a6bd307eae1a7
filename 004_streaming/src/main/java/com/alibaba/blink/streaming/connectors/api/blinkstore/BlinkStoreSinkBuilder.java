/*
 * Collects the settings for a "blinkstore" table sink and produces a ConnectorSink from them.
 * Required keys (store, table, hosts) are written through package-private setProperty by
 * BlinkStoreSinkConstructor. The optional* setters add further tuning entries, and the converter
 * goes into its own inherited field. The built sink describes the schema's columns until configure
 * supplies replacement names and types.
 */
package com.alibaba.blink.streaming.connectors.api.blinkstore;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class BlinkStoreSinkBuilder extends SinkBuilderBase<Row> {
    /**
     * Package-private; BlinkStoreSinkConstructor is the same-package caller that supplies the
     * schema.
     */
    BlinkStoreSinkBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    /**
     * Every property funnels through here into the inherited properties under key k, with
     * primitives autoboxed; for example, optionalPoolSize(8) stores Integer 8 under "poolSize".
     */
    BlinkStoreSinkBuilder setProperty(String k, Object v) {
        this.properties.put(k, v);
        return this;
    }

    // --------------------------- Optional Properties ----------------------------------
    public BlinkStoreSinkBuilder optionalHaMode(String value) {
        // Each optional setter below writes one fixed key and returns this builder, so they chain
        // in any order.
        return setProperty("haMode", value);
    }

    public BlinkStoreSinkBuilder optionalPoolSize(int value) {
        return setProperty("poolSize", value);
    }

    /**
     * The timeout, pause and retry setters take int, so their entries are Integer values, unlike
     * the long-based setters on the alihbase builders.
     */
    public BlinkStoreSinkBuilder optionalZkTimeout(int value) {
        return setProperty("zkTimeout", value);
    }

    public BlinkStoreSinkBuilder optionalStoreRpcTimeout(int value) {
        return setProperty("storeRpcTimeout", value);
    }

    public BlinkStoreSinkBuilder optionalClientPause(int value) {
        return setProperty("clientPause", value);
    }

    public BlinkStoreSinkBuilder optionalClientMaxPause(int value) {
        return setProperty("clientMaxPause", value);
    }

    public BlinkStoreSinkBuilder optionalRpcRetries(int value) {
        return setProperty("rpcRetries", value);
    }

    public BlinkStoreSinkBuilder optionalNonceRpcRetries(int value) {
        return setProperty("nonceRpcRetries", value);
    }

    public BlinkStoreSinkBuilder optionalErrorCount(int value) {
        return setProperty("errorCount", value);
    }

    public BlinkStoreSinkBuilder optionalRefreshInterval(int value) {
        return setProperty("refreshInterval", value);
    }

    public BlinkStoreSinkBuilder optionalChannelThreadCount(int value) {
        return setProperty("channelThreadCount", value);
    }

    public BlinkStoreSinkBuilder optionalUnsafe(boolean value) {
        return setProperty("unsafe", value);
    }

    public BlinkStoreSinkBuilder optionalAsync(boolean value) {
        return setProperty("async", value);
    }

    public BlinkStoreSinkBuilder optionalReportMetrics(boolean value) {
        return setProperty("reportMetrics", value);
    }

    public BlinkStoreSinkBuilder optionalMaxInQueue(int value) {
        return setProperty("maxInQueue", value);
    }

    public BlinkStoreSinkBuilder optionalRpcRequestEveryFailures(int value) {
        return setProperty("rpcRequestEveryFailures", value);
    }

    public BlinkStoreSinkBuilder optionalHaZKLatch(String value) {
        // The three haZK* keys here are the same keys BlinkStoreSourceConstructor writes as
        // required arguments for the source side.
        return setProperty("haZKLatch", value);
    }

    public BlinkStoreSinkBuilder optionalHaZKLeaderPath(String value) {
        return setProperty("haZKLeaderPath", value);
    }

    public BlinkStoreSinkBuilder optionalHaZKClusterId(String value) {
        return setProperty("haZKClusterId", value);
    }

    public BlinkStoreSinkBuilder optionalSplitStrategy(boolean value) {
        // Split settings are stored independently; nothing here ties splitDataSize or splitLength
        // to splitStrategy being true.
        return setProperty("splitStrategy", value);
    }

    public BlinkStoreSinkBuilder optionalSplitDataSize(int value) {
        return setProperty("splitDataSize", value);
    }

    public BlinkStoreSinkBuilder optionalSplitLength(int value) {
        return setProperty("splitLength", value);
    }

    public BlinkStoreSinkBuilder optionalPrimaryKeySep(String value) {
        // Stored as a plain String; no check is made on its length or content.
        return setProperty("primaryKeySep", value);
    }

    public BlinkStoreSinkBuilder optionalIgnoreDelete(boolean value) {
        return setProperty("ignoreDelete", value);
    }

    public BlinkStoreSinkBuilder optionalPartitionBy(String value) {
        return setProperty("partitionBy", value);
    }

    public BlinkStoreSinkBuilder optionalShuffleEmptyKey(boolean value) {
        return setProperty("shuffleEmptyKey", value);
    }

    public BlinkStoreSinkBuilder optionalConverter(RowConverter converter) {
        // Held in the inherited converter field instead of the properties, so it is not part of
        // the key/value settings.
        this.converter = converter;
        return this;
    }

    // ----------------------------------------------------------------------------------------

    @Override
    public String getType() {
        // Connector type tag reported to the surrounding framework for this builder.
        return "blinkstore";
    }

    public TableSink<Row> build() {
        // Each build() call creates a new sink with its own unset types and names.
        return new ConnectorSink<Row>() {
            private DataType[] types;
            private String[] names;

            @Override
            public SinkBuilder getSinkBuilder() {
                return BlinkStoreSinkBuilder.this;
            }

            @Override
            public DataType getOutputType() {
                // Only types decides the branch; names is paired with it as stored.
                if (types == null) {
                    return DataTypes.createRowTypeV2(
                            schema.getFieldTypes(),
                            schema.getFieldNames());
                } else {
                    return DataTypes.createRowTypeV2(types, names);
                }
            }

            @Override
            public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
                // Mutates and returns this instance; the getters switch from the schema to these
                // arrays afterwards.
                this.types = fieldTypes;
                this.names = fieldNames;
                return this;
            }

            @Override
            public String[] getFieldNames() {
                // Falls back to the schema's names until configure has set names.
                if (names == null) {
                    return schema.getFieldNames();
                }
                return names;
            }

            @Override
            public DataType[] getFieldTypes() {
                // Falls back to the schema's types until configure has set types.
                if (types == null) {
                    return schema.getFieldTypes();
                }
                return types;
            }
        };
    }
}
