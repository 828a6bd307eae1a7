/*
 * Describes one table: its store, table group, columns, key columns, ttl and versions. The public
 * constructor validates names, rejects duplicate column names and turns null optional arguments
 * into empty values. It then rebuilds each column as a new Column flagged as shard, primary-key or
 * partition column from the key lists, and indexes those copies by name in schemaMap. Table id,
 * table group id, shard count, state and shadow flag are set afterwards through setters that
 * return this for chaining. equals and hashCode cover the same fields.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.store.client.com.google.common.base.Function;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.base.Predicate;
import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Public
public class TableSchema {
    /**
     * Set through setTableId after construction, as toTableSchema does; it takes part in equals
     * and hashCode.
     */
    private int tableId;
    private long latestTgVersion;
    private long tableVersion;
    /**
     * Not set by the constructor, so it stays 0 until setTableGroupId is called.
     */
    private int tableGroupId;
    private String storeName;
    private String tableName;

    private String tableGroupName;
    private List<ColumnSchema> columns;
    private Map<String, String> params;
    private long ttl;
    private long createTime;
    /**
     * Not set by the constructor and left out of equals and hashCode.
     */
    private int shardCnt;
    private String shardFun;
    private String description;

    private String state;
    private boolean isShadow;

    private List<IndexColumn> shardColumns;
    private List<IndexColumn> pkColumns;
    private List<IndexColumn> partitionColumns;

    private List<Index> indexes;
    /**
     * Name-to-column index over this.columns, filled at the end of the public constructor.
     */
    private Map<String, ColumnSchema> schemaMap = new HashMap<>();

    /**
     * Leaves every field at its Java default apart from the empty schemaMap, so getters return
     * null lists until something fills them.
     */
    @InterfaceAudience.Internal
    protected TableSchema() {
    }

    /**
     * Null store, table or table group names or shard columns throw NullPointerException with the
     * given message; an invalid table name or a repeated column name throws
     * IllegalArgumentException. shardFun may stay null, and the key lists are kept as given rather
     * than copied.
     */
    public TableSchema(String storeName, String tableName, String tableGroupName,
                       List<ColumnSchema> columns, Map<String, String> params,
                       String description,
                       long ttl,
                       long createTime,
                       long latestTgVersion,
                       long tableVersion,
                       String shardFun,
                       List<IndexColumn> pkColumns,
                       List<IndexColumn> partitionColumns,
                       List<IndexColumn> shardColumns,
                       List<Index> indexes) {
        this.storeName = Preconditions.checkNotNull(storeName, "storeName should not be null");
        this.tableName = Preconditions.checkNotNull(tableName, "tableName should not be null");
        // Must follow the null check, since the pattern matcher cannot take a null name.
        Preconditions.checkArgument(SchemaHelper.isValidName(tableName), "tableName " + tableName + " is not valid pattern");
        this.tableGroupName = Preconditions.checkNotNull(tableGroupName, "tableGroupName should not be null");
        this.ttl = ttl;
        this.createTime = createTime;
        this.latestTgVersion = latestTgVersion;
        this.tableVersion = tableVersion;
        this.shardColumns = Preconditions.checkNotNull(shardColumns, "shardColumns should not be null");
        this.shardFun = shardFun;

        // These must be assigned before the columns are copied below, because the predicates read
        // these fields, not the arguments, and would hit null lists otherwise.
        this.pkColumns = null == pkColumns ? Lists.newArrayList() : pkColumns;
        this.partitionColumns = null == partitionColumns ? Lists.newArrayList() : partitionColumns;
        this.indexes = null == indexes ? Lists.newArrayList() : indexes;

        // Each predicate scans its whole key list by exact name on every call.
        Predicate<String> isPkColumn = name -> Lists.transform(this.pkColumns, col -> col.getName()).contains(name);
        Predicate<String> isShardColumn = name -> Lists.transform(this.shardColumns, col -> col.getName()).contains(name);
        Predicate<String> isPartitionColumn = name -> Lists.transform(this.partitionColumns, col -> col.getName()).contains(name);

        // copy each column and flag it as shard, primary key or partition column
        this.columns = Lists.newArrayList(Lists.transform(columns, new Function<ColumnSchema, ColumnSchema>() {
            // Lists.transform is a lazy view, but Lists.newArrayList copies it at once, so apply
            // runs once per column and later changes to the key lists do not reflag columns.
            @Override
            public ColumnSchema apply(ColumnSchema input) {
                // A new Column is built per input so the caller's columns are not flagged; a name
                // in several key lists gets several flags.
                return new Column(input.getName(), input.getType(), input.isNullable(), input.getDescription(), input.getStructType(), input.getTypeParameter())
                        .setColumnId(input.getColumnId())
                        .setShard(isShardColumn.apply(input.getName()))
                        .setPk(isPkColumn.apply(input.getName()))
                        .setPartition(isPartitionColumn.apply(input.getName()));
            }
        }));

        // Checks the caller's list, which has the same names as the copies; a duplicate throws
        // from the constructor, so no schema is returned.
        String duplicateColumn = SchemaHelper.findDuplicateColumn(columns);
        if (duplicateColumn != null) {
            throw new IllegalArgumentException("found duplicate column: " + duplicateColumn);
        }
        this.params = params == null ? Maps.newHashMap() : params;
        this.description = description == null ? "" : description;

        // The map is keyed by name and holds the flagged copies of the columns list.
        for (ColumnSchema schema : this.columns) {
            // Duplicates were rejected above, so each name maps to one column and no entry is
            // overwritten.
            schemaMap.put(schema.getName(), schema);
        }
    }

    public int getTableId() {
        return tableId;
    }

    public TableSchema setTableId(int tableId) {
        this.tableId = tableId;
        return this;
    }

    public int getTableGroupId() {
        return tableGroupId;
    }

    public TableSchema setTableGroupId(int tableGroupId) {
        this.tableGroupId = tableGroupId;
        return this;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTableGroupName() {
        return tableGroupName;
    }

    public String getTableName() {
        return tableName;
    }


    /**
     * Returns the internal list of flagged copies, not a copy of it; changes by the caller affect
     * this schema.
     */
    public List<ColumnSchema> getColumns() {
        return columns;
    }

    public long getTtl() {
        return ttl;
    }

    public long getCreateTime() {
        return createTime;
    }


    public int getShardCnt() {
        return shardCnt;
    }

    public TableSchema setShardCnt(int shardCnt) {
        this.shardCnt = shardCnt;
        return this;
    }

    public long getLatestTgVersion() {
        return latestTgVersion;
    }

    public long getTableVersion() {
        return tableVersion;
    }

    public String getShardFun() {
        return shardFun;
    }

    public List<IndexColumn> getShardColumns() {
        return shardColumns;
    }


    public List<IndexColumn> getPkColumns() {
        return pkColumns;
    }

    public List<IndexColumn> getPartitionColumns() {
        return partitionColumns;
    }

    /**
     * Its values are the same objects as in getColumns, so a change to a column shows through
     * both.
     */
    public Map<String, ColumnSchema> getSchemaMap() {
        return schemaMap;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getDescription() {
        return description;
    }

    public String getState() {
        return state;
    }

    public TableSchema setState(String state) {
        this.state = state;
        return this;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public TableSchema setShadow(boolean isShadow) {
        this.isShadow = isShadow;
        return this;
    }

    public List<Index> getIndexes() {
        return indexes;
    }

    /**
     * Versions, create time, state and shadow flag are left out, as in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // TableSchema.
        if (o == null || getClass() != o.getClass()) return false;

        TableSchema that = (TableSchema) o;

        if (getTableId() != that.getTableId()) return false;
        // storeName, tableGroupName, columns and shardColumns are dereferenced without null
        // checks; the public constructor makes them non-null.
        if (!storeName.equals(that.storeName)) return false;
        if (!getTableName().equals(that.getTableName())) return false;
        if (!tableGroupName.equals(that.tableGroupName)) return false;
        if (ttl != that.ttl) return false;
        if (shardFun != null ? !shardFun.equals(that.shardFun) : that.shardFun != null) return false;
        if (!columns.equals(that.columns)) return false;
        if (params != null ? !params.equals(that.params) : that.params != null) return false;
        if (!shardColumns.equals(that.shardColumns)) return false;
        if (pkColumns != null ? !pkColumns.equals(that.pkColumns) : that.pkColumns != null) return false;
        if (partitionColumns != null ? !partitionColumns.equals(that.partitionColumns) : that.partitionColumns != null) return false;
        if (indexes != null ? !indexes.equals(that.indexes) : that.indexes != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiply-by-31 scheme, so equal schemas hash
        // alike.
        int result = getTableId();
        result = 31 * result + storeName.hashCode();
        result = 31 * result + getTableName().hashCode();
        result = 31 * result + tableGroupName.hashCode();
        result = 31 * result + columns.hashCode();
        result = 31 * result + (params != null ? params.hashCode() : 0);
        // Folds the 64-bit ttl into 32 bits: ttl = 2^32 + 5 gives 0x100000005 ^ 1 = 0x100000004,
        // which casts to 4.
        result = 31 * result + (int) (ttl ^ (ttl >>> 32));
        result = 31 * result + (shardFun != null ? shardFun.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + shardColumns.hashCode();
        result = 31 * result + (pkColumns != null ? pkColumns.hashCode() : 0);
        result = 31 * result + (partitionColumns != null ? partitionColumns.hashCode() : 0);
        result = 31 * result + (indexes != null ? indexes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // createTime is printed although equals ignores it; table id, versions, shard count, state
        // and shadow flag are not printed.
        return "TableSchema{" +
                "storeName='" + storeName + '\'' +
                ", tableName='" + getTableName() + '\'' +
                ", tableGroupName='" + tableGroupName + '\'' +
                ", ttl=" + ttl +
                ", createTime=" + createTime +
                ", shardFun=" + shardFun +
                ", columns=" + columns +
                ", params=" + params +
                ", description='" + description + '\'' +
                ", shardColumns=" + shardColumns +
                ", pkColumns=" + pkColumns +
                ", partitionColumns=" + partitionColumns +
                ", indexes=" + indexes +
                '}';
    }
}
