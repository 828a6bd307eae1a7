/*
 * An input split that names a database and table plus a start and end shard value, with a hostname
 * for locality scheduling. Equality covers the split number, table and shard bounds, but not the
 * database or hostname.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import org.apache.flink.core.io.LocatableInputSplit;

public class ShardRangeInputSplit extends LocatableInputSplit {

    private static final long serialVersionUID = 4423984950092480823L;
    private final String database;
    private final String table;
    private final int startShardValue;
    private final int endShardValue;

    public ShardRangeInputSplit(int partitionNumber, String hostname, String database, String table, int startShardValue, int endShardValue) {
        super(partitionNumber, hostname);
        this.database = database;
        this.table = table;
        this.startShardValue = startShardValue;
        this.endShardValue = endShardValue;
    }

    public String getDatabase() {
        return this.database;
    }

    public String getTable() {
        return this.table;
    }

    public int getStartShardValue() {
        return this.startShardValue;
    }

    public int getEndShardValue() {
        return this.endShardValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ShardRangeInputSplit) {
            ShardRangeInputSplit other = (ShardRangeInputSplit) obj;
            // Two splits with the same number, table and shard bounds are equal even if their
            // database or host differ.
            return other.getSplitNumber() == this.getSplitNumber() && other.startShardValue == this.startShardValue && other.endShardValue == this.endShardValue && other.table.equals(this.table);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Shows only the shard bounds, for example "Table Split (0:8)" for start 0 and end 8.
        return "Table Split (" + this.startShardValue + ":" + this.endShardValue + ")";
    }
}
