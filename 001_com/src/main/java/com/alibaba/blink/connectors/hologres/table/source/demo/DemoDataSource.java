/*
 * A table source that exposes generated demo rows as a Flink table. Its constructors record the
 * table name, schema, generation gap and row count, and derive the Row type from the schema. Each
 * getSourceFunction call builds a fresh DemoSource from those settings.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.alibaba.blink.streaming.connectors.common.source.UnsupportedSourceReqeustTypeException;

import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.types.Row;

public class DemoDataSource extends SourceFunctionTableSource<Row> {
    private static final long serialVersionUID = -296371018144596830L;
    private String tableName;
    private RichTableSchema tableSchema;
    /**
     * Defaults used by the two-argument constructor: a 500 ms gap and Long.MAX_VALUE rows.
     */
    private long generateGapMills = 500;
    private long count = Long.MAX_VALUE;
    private boolean exitAfterReadFinish = false;

    public DemoDataSource(String tableName, RichTableSchema tableSchema) {
        this.tableName = tableName;
        this.tableSchema = tableSchema;
        // The return type is derived from the schema's result row type, the same type later handed
        // to DemoSource.
        this.returnTypeInfo = SourceUtils.toRowTypeInfo(tableSchema.getResultRowType());
    }

    public DemoDataSource(String tableName, RichTableSchema tableSchema, long generateGapMills, long count) {
        this.tableName = tableName;
        this.tableSchema = tableSchema;
        this.generateGapMills = generateGapMills;
        this.count = count;
        this.returnTypeInfo = SourceUtils.toRowTypeInfo(tableSchema.getResultRowType());
    }

    @Override
    public String explainSource() {
        // For example, a table named orders is explained as "DemoSource-orders".
        return String.format("DemoSource-%s", tableName);
    }

    @Override
    public SourceFunction<Row> getSourceFunction() throws UnsupportedSourceReqeustTypeException {
        // A new DemoSource per call, so settings are read at call time.
        DemoSource source = new DemoSource(SourceUtils.toRowTypeInfo(tableSchema.getResultRowType()), generateGapMills, count);
        source.setTableName(tableName);
        // Exit-after-finish is passed on to the source only when the flag is set.
        if (exitAfterReadFinish) {
            source.enableExitAfterReadFinished();
        }

        return source;
    }
}
