/*
 * Collects the settings for an "alihbase" table sink and produces a ConnectorSink from them.
 * Schema and properties are held on this builder, and the row converter goes into its own
 * inherited field. The built sink starts out describing the schema's columns and switches to the
 * names and types passed to configure once that has been called.
 */
package com.alibaba.blink.streaming.connectors.api.alihbase;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class AliHBaseSinkBuilder extends SinkBuilderBase<Row> {

    /**
     * Package-private, so only same-package code sets the schema; the built sink reads it lazily.
     */
    AliHBaseSinkBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    AliHBaseSinkBuilder setProperty(String k, Object v) {
        this.properties.put(k, v);
        return this;
    }

    // -------------------------- Optional properties -------------------------

    public AliHBaseSinkBuilder optionalMaxRetryTimes(int retryTimes) {
        // Each optional setter stores its argument under the fixed key via setProperty and returns
        // this builder for chaining.
        return setProperty("maxRetryTimes", retryTimes);
    }

    public AliHBaseSinkBuilder optionalBufferSize(int size) {
        return setProperty("bufferSize", size);
    }

    public AliHBaseSinkBuilder optionalBatchSize(int size) {
        return setProperty("batchSize", size);
    }

    public AliHBaseSinkBuilder optionalBatchWriteTimeoutMs(long timeoutMs) {
        return setProperty("batchWriteTimeoutMs", timeoutMs);
    }

    public AliHBaseSinkBuilder optionalWritePkValue(boolean value) {
        return setProperty("writePkValue", value);
    }

    public AliHBaseSinkBuilder optionalStringWriteMod(boolean value) {
        return setProperty("stringWriteMod", value);
    }

    public AliHBaseSinkBuilder optionalRowkeyDelimiter(String value) {
        return setProperty("rowkeyDelimiter", value);
    }

    public AliHBaseSinkBuilder optionalIsDynamicTable(boolean value) {
        return setProperty("isDynamicTable", value);
    }

    public AliHBaseSinkBuilder optionalConverter(RowConverter converter) {
        // The converter bypasses the properties and is kept in the inherited converter field.
        this.converter = converter;
        return this;
    }

    // ------------------------------------------------------------------------

    @Override
    public String getType() {
        return "alihbase";
    }

    @Override
    public TableSink<Row> build() {
        return new ConnectorSink<Row>() {
            // Both arrays stay null until configure runs; null means "fall back to the schema".
            private DataType[] types;
            private String[] names;

            @Override
            public SinkBuilder getSinkBuilder() {
                return AliHBaseSinkBuilder.this;
            }

            @Override
            public DataType getOutputType() {
                // Only types is checked here. If configure was given a non-null types array, names
                // is taken as-is alongside it.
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
                // Mutates and returns this same sink instance rather than a new one, so every
                // later getter call on it sees the configured columns.
                this.types = fieldTypes;
                this.names = fieldNames;
                return this;
            }

            @Override
            public String[] getFieldNames() {
                // Before configure the names come from the schema; afterwards they come from the
                // configured array.
                if (names == null) {
                    return schema.getFieldNames();
                }
                return names;
            }

            @Override
            public DataType[] getFieldTypes() {
                // Falls back to the schema only while types is still null, mirroring
                // getOutputType.
                if (types == null) {
                    return schema.getFieldTypes();
                }
                return types;
            }
        };
    }
}
