/*
 * Turns each field of a Flink Row, by position, into a Hologres cell. The cell is either added by
 * column name to a reused RowBuilder or collected into a list. Field names are lowercased once at
 * construction. They serve both as builder column names and as keys into the column schema map,
 * whose entries setHologresColumnSchema lays out in field order. That setter must run before
 * either convert method, since both index hologresCols.
 */
package com.alibaba.blink.connectors.hologres.table.sink.row.converter;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.types.Row;

public class RowToHologresRowBuilderConverter implements HologresRowConverter<Row, Table.RowBuilder> {

    private final DataType[] fieldTypes;

    private final String[] fieldNames;

    private ColumnSchema[] hologresCols;

    private String arrayDelimiter;

    public RowToHologresRowBuilderConverter(RowTypeInfo rowTypeInfo) {
        int fieldLength = rowTypeInfo.getArity();

        fieldNames =
                Arrays.stream(rowTypeInfo.getFieldNames()).map(e -> e.toLowerCase()).toArray(String[]::new);

        fieldTypes = new DataType[fieldLength];
        for (int i = 0; i < fieldLength; i++) {
            fieldTypes[i] = DataType.getType(rowTypeInfo.getTypeAt(i));
        }
    }

    @Override
    public Table.RowBuilder convert(Row row, Table.RowBuilder reuse) {
        // A null row adds nothing and returns the builder unchanged.
        if (null != row){
            for (int i = 0; i < fieldNames.length; i++) {
                reuse.add(fieldNames[i], HologresRowUtils.getHologresValueByType(row.getField(i), fieldTypes[i], hologresCols[i], arrayDelimiter));
            }
        }
        return reuse;
    }

    @Override
    public List<Cell> convert(Row row) {
        List<Cell> result = new ArrayList<>();
        // A null row gives an empty list; otherwise the list holds one cell per field, in field
        // order.
        if (null != row){
            for (int i = 0; i < fieldNames.length; i++) {
                result.add(HologresRowUtils.getHologresValueByType(row.getField(i), fieldTypes[i], hologresCols[i], arrayDelimiter));
            }
        }
        return result;
    }

    @Override
    public void open(RuntimeContext runtimeContext) {
    }

    @Override
    public void close() {
    }

    @Override
    public void setHologresColumnSchema(Map<String, ColumnSchema> columnSchemaMap, String delimiter) {
        hologresCols = new ColumnSchema[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            // A field with no column of the same lowercase name gets a null schema, which convert
            // then cannot use.
            hologresCols[i] = columnSchemaMap.get(fieldNames[i]);
        }

        arrayDelimiter = delimiter;
    }
}
