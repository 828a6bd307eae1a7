/*
 * Converts a Flink Row into the list of Hologres cells the sink writes, once
 * setHologresColumnSchema has supplied the column schema and the array delimiter.
 */
package com.alibaba.blink.connectors.hologres.table.sink.row.converter;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import java.util.List;
import java.util.Map;

import org.apache.flink.types.Row;

public interface HologresRowConverter<IN, OUT> extends RowConverter<IN, OUT> {

    List<Cell> convert(Row row);

    void setHologresColumnSchema(Map<String, ColumnSchema> columnSchemaMap, String arrayDelimiter);
}
