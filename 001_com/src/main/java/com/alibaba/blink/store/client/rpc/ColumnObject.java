/*
 * Pairs a column's schema with its table name and a protobuf Column message that carries only the
 * column id. The message is built once in the constructor and the same object is returned each
 * time, while the other getters read straight from the ColumnSchema. The constructor is
 * package-private, so instances come from this package, for example from ColumnObjectCache.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.niagara.client.table.ServiceContractMsg;

@InterfaceAudience.Internal
public class ColumnObject {

    private ColumnSchema columnSchema;

    private String tableName;

    private ServiceContractMsg.Column column;

    ColumnObject(ColumnSchema columnSchema, int tableId, String tableName) {
        this.columnSchema = columnSchema;
        this.tableName = tableName;
        column = ServiceContractMsg.Column.newBuilder()
                .setColumnId(columnSchema.getColumnId())
                .build();
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnSchema.getName();
    }

    public boolean isPk() {
        return columnSchema.isPk();
    }

    public boolean isShardColumn() {
        return columnSchema.isShard();
    }

    public ColumnSchema.Type getType() {
        return columnSchema.getType();
    }

    public ServiceContractMsg.Column getColumn() {
        return column;
    }

    public ColumnSchema getColumnSchema() {
        return columnSchema;
    }
}
