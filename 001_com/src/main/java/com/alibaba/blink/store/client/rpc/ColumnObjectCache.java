/*
 * Indexes a table's columns two ways: by name in a map and by column id in a list. reset builds
 * both from a TableSchema, along with counts of primary-key and shard columns. get looks a column
 * up by name, and getColumnName maps an id back to its name.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.TableSchema;

import java.util.List;
import java.util.Map;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class ColumnObjectCache {

    private Map<String,ColumnObject> objectCacheMap = Maps.newHashMap();
    private List<ColumnObject> columnObjects = Lists.newArrayList();
    private int pkColumnsCount;
    private int shardColumnsCount;

    public ColumnObjectCache(TableSchema schema) {
        reset(schema);
    }

    /**
     * The name map is swapped in only after it is fully built. The id list is rebuilt, so ids from
     * an earlier schema do not stay.
     */
    public void reset(TableSchema schema) {
        Map<String, ColumnObject> objectCacheMap = Maps.newHashMap();
        columnObjects = Lists.newArrayList();
        for (ColumnSchema column : schema.getColumns()) {
            ColumnObject columnObject = new ColumnObject(column, schema.getTableId(), schema.getTableName());
            fillColumnObject(columnObject);
            // If a column name repeats, the map keeps only the last column with that name.
            objectCacheMap.put(column.getName(), columnObject);
        }
        this.objectCacheMap = objectCacheMap;
        pkColumnsCount = schema.getPkColumns().size();
        shardColumnsCount = schema.getShardColumns().size();
    }

    private void fillColumnObject(ColumnObject columnObject) {
        int columnId = columnObject.getColumn().getColumnId();
        // The list is padded with nulls up to the id, so ids 0 and 3 give [c0, null, null, c3]; a
        // later column with the same id replaces the earlier one.
        while (columnObjects.size() <= columnId) {
            columnObjects.add(null);
        }
        columnObjects.set(columnId, columnObject);
    }

    public ColumnObject get(String columnName) {
        return objectCacheMap.get(columnName);
    }

    public String getColumnName(int columnId) {
        // An id that falls in a gap gives a NullPointerException, and an id past the end gives an
        // IndexOutOfBoundsException.
        return columnObjects.get(columnId).getColumnName();
    }

    public int getPkColumnsCount(){
        return pkColumnsCount;
    }

    public int getShardColumnsCount(){
        return shardColumnsCount;
    }
}
