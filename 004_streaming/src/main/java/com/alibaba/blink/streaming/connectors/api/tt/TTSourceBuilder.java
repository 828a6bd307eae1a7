/*
 * Collects options for a stream source and builds a ConnectorSource whose row type follows the
 * builder's schema. Each public optional method stores one value under a fixed property key and
 * returns this. optionalSourceCollector keeps a SourceCollector object on the builder, while
 * optionalSourceCollectorClass records just a class name. The built source hands the builder back
 * via getSourceBuilder, so the properties travel with it.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Builder of TT source.
 */
public class TTSourceBuilder extends SourceBuilderBase {
    TTSourceBuilder withSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    TTSourceBuilder setProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    /*==========optional==========*/

    public TTSourceBuilder optionalStartTime(String startTime) {
        return setProperty("startTime", startTime);
    }

    /**
     * Formats epoch milliseconds in the JVM default time zone, drops the millisecond part, and
     * writes the same startTime key as optionalStartTime, so the two are interchangeable. For
     * example, 1500 in a UTC zone becomes "1970-01-01 00:00:01". A new formatter is created on
     * every call, so no instance is shared between threads.
     */
    public TTSourceBuilder optionalStartTimeMs(long startTimeMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return setProperty("startTime", format.format(new Date(startTimeMs)));
    }

    public TTSourceBuilder optionalLineDelimiter(String delimiter) {
        return setProperty("lineDelimiter", delimiter);
    }

    public TTSourceBuilder optionalFieldDelimiter(String delimiter) {
        return setProperty("fieldDelimiter", delimiter);
    }

    public TTSourceBuilder optionalEncoding(String encoding) {
        return setProperty("encoding", encoding);
    }

    /**
     * The key is written in lower case as lengthcheck, unlike the method name.
     */
    public TTSourceBuilder optionalLengthCheck(String lengthCheck) {
        return setProperty("lengthcheck", lengthCheck);
    }

    public TTSourceBuilder optionalColumnErrorDebug(boolean debug) {
        return setProperty("columnErrorDebug", debug);
    }

    public TTSourceBuilder optionalRouter(String router) {
        return setProperty("router", router);
    }

    public TTSourceBuilder optionalMaxFetchSize(int maxFetchSize) {
        return setProperty("maxFetchSize", maxFetchSize);
    }

    /**
     * Kept as an object field, not a property, so it is reached through the builder rather than
     * the properties.
     */
    public TTSourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
        this.sourceCollector = sourceCollector;
        return this;
    }

    public TTSourceBuilder optionalSourceCollectorClass(String className) {
        return setProperty("sourceCollectorClass", className);
    }

    @Override
    public String getType() {
        return "tt";
    }

    @Override
    public TableSource build() {
        return new ConnectorSource<Row>() {
            @Override
            public SourceBuilder getSourceBuilder() {
                return TTSourceBuilder.this;
            }

            @Override
            public DataType getReturnType() {
                return DataTypes.createRowTypeV2(
                        TTSourceBuilder.this.schema.getFieldTypes(),
                        TTSourceBuilder.this.schema.getFieldNames());
            }

            @Override
            public String explainSource() {
                return "TT_SOURCE";
            }

            // Returns null, so the source supplies no table statistics.
            @Override
            public TableStats getTableStats() {
                return null;
            }
        };
    }
}
