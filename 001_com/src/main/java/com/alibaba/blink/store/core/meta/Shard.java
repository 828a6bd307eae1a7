/*
 * Holds one shard's start and end key values and its shard id, copied once from the master's
 * protobuf Shard in the constructor and never changed afterwards, since the class has no setters.
 * ShardLocation extends it with placement data.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.io.Serializable;

@InterfaceAudience.Public
public class Shard implements Serializable {
    private int startShardValue;
    private int endShardValue;
    private int shardId;

    /**
     * The object keeps no reference to the proto after construction.
     */
    public Shard(HoloStoreMaster.Shard input) {
        this.startShardValue = input.getStartKey();
        this.endShardValue = input.getEndKey();
        this.shardId = input.getShardId();
    }

    public int getStartShardValue() {
        return startShardValue;
    }

    public int getEndShardValue() {
        return endShardValue;
    }

    public int getShardId() {
        return shardId;
    }

    @Override
    public String toString() {
        return "Shard{" +
                "startShardValue=" + startShardValue +
                ", endShardValue=" + endShardValue +
                ", shardId='" + shardId +
                '}';
    }
}
