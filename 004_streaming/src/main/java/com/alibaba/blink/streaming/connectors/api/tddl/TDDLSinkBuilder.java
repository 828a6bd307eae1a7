/*
 * Collects configuration for a table sink and builds a ConnectorSink that hands this builder back.
 * Each public optional method stores one value under a fixed key via setProperty, except
 * optionalConverter, which keeps a RowConverter object on the builder instead. The built sink
 * takes its field names, types and output row type from the builder's schema until configure is
 * called, then switches to the arrays passed there.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Builder of Tddl sink.
 */
public class TDDLSinkBuilder extends SinkBuilderBase<Row> {
    /**
     * Package-private schema setter; the built sink falls back to this schema until configure
     * supplies its own fields.
     */
    TDDLSinkBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    TDDLSinkBuilder setProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public TDDLSinkBuilder optionalIsSharding(boolean isSharding) {
        return setProperty("isSharding", isSharding);
    }

    public TDDLSinkBuilder optionalMaxRetryTimes(int maxRetryTimes) {
        return setProperty("maxRetryTimes", maxRetryTimes);
    }

    public TDDLSinkBuilder optionalUnitName(String unitName) {
        return setProperty("unitName", unitName);
    }

    public TDDLSinkBuilder optionalBufferSize(int bufferSize) {
        return setProperty("bufferSize", bufferSize);
    }

    public TDDLSinkBuilder optionalFlushIntervalMs(long flushIntervalMs) {
        return setProperty("flushIntervalMs", flushIntervalMs);
    }

    public TDDLSinkBuilder optionalBatchSize(int batchSize) {
        return setProperty("batchSize", batchSize);
    }

    public TDDLSinkBuilder optionalExcludeUpdateColumns(String excludeUpdateColumns) {
        return setProperty("excludeUpdateColumns", excludeUpdateColumns);
    }

    /**
     * Stored as an object field rather than in the properties, so it travels with the builder
     * returned by getSinkBuilder instead of as a key/value entry.
     */
    public TDDLSinkBuilder optionalConverter(RowConverter converter) {
        this.converter = converter;
        return this;
    }

    @Override
    public String getType() {
        return "tddl";
    }

    /**
     * Each call creates a new sink with its own unset types and names, so configure on one sink
     * does not affect another built from the same builder.
     */
    @Override
    public TableSink<Row> build() {
        return new ConnectorSink<Row>() {
            private DataType[] types;
            private String[] names;

            @Override
            public SinkBuilder getSinkBuilder() {
                return TDDLSinkBuilder.this;
            }

            @Override
            public DataType getOutputType() {
                // Until configure runs, the row type is rebuilt from the schema on each call.
                if (types == null) {
                    return DataTypes.createRowTypeV2(
                            TDDLSinkBuilder.this.schema.getFieldTypes(),
                            TDDLSinkBuilder.this.schema.getFieldNames());
                } else {
                    return DataTypes.createRowTypeV2(types, names);
                }
            }

            @Override
            public TableSink<Row> configure(String[] fieldNames, DataType[] fieldTypes) {
                types = fieldTypes;
                names = fieldNames;
                return this;
            }

            @Override
            public String[] getFieldNames() {
                if (names == null) {
                    return TDDLSinkBuilder.this.schema.getFieldNames();
                } else {
                    return names;
                }
            }

            @Override
            public DataType[] getFieldTypes() {
                if (types == null) {
                    return TDDLSinkBuilder.this.schema.getFieldTypes();
                } else {
                    return types;
                }
            }
        };
    }
}
