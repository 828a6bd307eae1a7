/*
 * Collects options for a stream sink and builds a ConnectorSink around them. Each public optional
 * method stores one value under a fixed property key through setProperty and returns this for
 * chaining. optionalConverter instead keeps a RowConverter object on the builder, while
 * optionalConverterClass records only a class name as a property. build returns a sink whose field
 * names, types and output row type come from the builder's schema until configure overrides them
 * with its own arrays.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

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
 * Builder of TT sink.
 */
public class TTSinkBuilder extends SinkBuilderBase<Row> {
    /**
     * Package-private, so the schema can only be set from this package; the built sink reads it
     * again on each getter call.
     */
    TTSinkBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    TTSinkBuilder setProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    /*==========optional==========*/
    public TTSinkBuilder optionalRetryTimeout(long retryTimeout) {
        return setProperty("retryTimeout", retryTimeout);
    }

    public TTSinkBuilder optionalRetryInterval(long retryInterval) {
        return setProperty("retryInterval", retryInterval);
    }

    public TTSinkBuilder optionalBatchSize(int batchSize) {
        return setProperty("batchSize", batchSize);
    }

    public TTSinkBuilder optionalFlushInterval(long flushInterval) {
        return setProperty("flushInterval", flushInterval);
    }

    public TTSinkBuilder optionalFieldDelimiter(String fieldDelimiter) {
        return setProperty("fieldDelimiter", fieldDelimiter);
    }

    public TTSinkBuilder optionalLineDelimiter(String lineDelimiter) {
        return setProperty("lineDelimiter", lineDelimiter);
    }

    public TTSinkBuilder optionalEncoding(String encoding) {
        return setProperty("encoding", encoding);
    }

    public TTSinkBuilder optionalAsyncwrite(boolean asyncwrite) {
        return setProperty("asyncwrite", asyncwrite);
    }

    public TTSinkBuilder optionalHashFields(String hashFields) {
        return setProperty("hashFields", hashFields);
    }

    public TTSinkBuilder optionalPartitionBy(String partitionBy) {
        return setProperty("partitionBy", partitionBy);
    }

    public TTSinkBuilder optionalShuffleEmptyKey(boolean shuffleEmptyKey) {
        return setProperty("shuffleEmptyKey", shuffleEmptyKey);
    }

    /**
     * Sets the converter field directly, so it is not part of the key/value properties and no key
     * is written for it.
     */
    public TTSinkBuilder optionalConverter(RowConverter converter) {
        this.converter = converter;
        return this;
    }

    /**
     * Unlike optionalConverter, this passes only a class name as the converterClass property; the
     * two routes are stored in different places and both can be set.
     */
    public TTSinkBuilder optionalConverterClass(String className) {
        return setProperty("converterClass", className);
    }

    @Override
    public String getType() {
        return "tt";
    }

    /**
     * The sink keeps a reference to this builder through getSinkBuilder, so options added after
     * build are still visible there.
     */
    @Override
    public TableSink<Row> build() {
        return new ConnectorSink<Row>() {
            private DataType[] types;
            private String[] names;

            @Override
            public SinkBuilder getSinkBuilder() {
                return TTSinkBuilder.this;
            }

            @Override
            public DataType getOutputType() {
                // Null types means configure has not run, so the row type is taken from the schema
                // as it is now.
                if (types == null) {
                    return DataTypes.createRowTypeV2(
                            TTSinkBuilder.this.schema.getFieldTypes(),
                            TTSinkBuilder.this.schema.getFieldNames());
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
                    return TTSinkBuilder.this.schema.getFieldNames();
                } else {
                    return names;
                }
            }

            @Override
            public DataType[] getFieldTypes() {
                if (types == null) {
                    return TTSinkBuilder.this.schema.getFieldTypes();
                } else {
                    return types;
                }
            }
        };
    }
}
