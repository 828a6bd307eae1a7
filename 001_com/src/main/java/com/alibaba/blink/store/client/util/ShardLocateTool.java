/*
 * Maps a row to the shard location that owns it. The hashes of the shard columns are merged, the
 * result is reduced to a bounded range, and the location with the greatest start value not above
 * it is picked from a map sorted by start value. Rows can arrive as Cell lists or as string
 * arrays.
 */
package com.alibaba.blink.store.client.util;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.fun.RandomShardFunction;
import com.alibaba.blink.store.client.fun.ShardFunction;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.meta.TableSchema;
import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.blink.store.core.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShardLocateTool implements Serializable {
    private static Logger LOG = LoggerFactory.getLogger(ShardLocateTool.class);

    /**
     * Positions in the cell list or array, counted from 0.
     */
    private final List<Integer> shardColumnIndexes;
    private final ShardFunction shardFunction;
    private final int columnSize;

    private ConcurrentSkipListMap<Integer, ShardLocation> shardConcurrentSkipListMap;

    public ShardLocateTool(
            List<Integer> shardColumnIndexes,
            List<ShardLocation> shardLocations,
            TableSchema schema,
            ShardFunction shardFunction) {
        this.shardColumnIndexes = shardColumnIndexes;
        this.shardFunction = shardFunction;
        this.columnSize = schema.getColumns().size();

        shardConcurrentSkipListMap = new ConcurrentSkipListMap<>();
        for (ShardLocation info : shardLocations) {
            // Keyed by start value, so two locations with the same start leave only the later one.
            shardConcurrentSkipListMap.put(info.getStartShardValue(), info);
        }
        LOG.info("Sharding column index: " + StringUtils.join(shardColumnIndexes.stream().map(Object::toString).collect(Collectors.toList()), ","));
    }

    /**
     * Combines the shard values of all shard columns in list order with ShardFunction.merge. With
     * no shard columns, the value comes from RandomShardFunction.INSTANCE instead.
     */
    public ShardLocation locateShard(List<Cell> cells) {
        int shardValue = 0;
        boolean shardValueSet = false;
        for (int shardColumnIndex : shardColumnIndexes) {
            int cellShardValue = cells.get(shardColumnIndex).toShardValue(shardFunction);
            if (!shardValueSet) {
                shardValueSet = true;
                shardValue = cellShardValue;
            } else {
                shardValue = ShardFunction.merge(shardValue, cellShardValue);
            }
        }
        if (shardColumnIndexes.size() == 0) {
            shardValue = RandomShardFunction.INSTANCE.next();
        }
        // Map the hash onto the range [0, 65536)
        shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);
        // With shards starting at 0, 16384, 32768 and 49152, a value of 20000 maps to the shard
        // starting at 16384. A value below every start key has no floor entry, so getValue would
        // be called on null.
        return shardConcurrentSkipListMap.floorEntry(shardValue).getValue();
    }

    /**
     * Same routing as the Cell version, but each string is hashed directly with
     * shardFunction.apply.
     */
    public ShardLocation locateShard(String[] cells) {
        int shardValue = 0;
        boolean shardValueSet = false;
        for (int shardColumnIndex : shardColumnIndexes) {
            int cellShardValue = shardFunction.apply(cells[shardColumnIndex]);
            if (!shardValueSet) {
                shardValueSet = true;
                shardValue = cellShardValue;
            } else {
                shardValue = ShardFunction.merge(shardValue, cellShardValue);
            }
        }
        if (shardColumnIndexes.size() == 0) {
            shardValue = RandomShardFunction.INSTANCE.next();
        }
        // Unsigned remainder keeps negative hashes in range: -1 is read as 4294967295 and yields
        // 65535.
        shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);
        return shardConcurrentSkipListMap.floorEntry(shardValue).getValue();
    }

    public List<ShardLocation> getShardLocations() {
        // A new list in ascending start-value order, so changes to it do not affect the tool's
        // map.
        return new ArrayList<>(shardConcurrentSkipListMap.values());
    }
}
