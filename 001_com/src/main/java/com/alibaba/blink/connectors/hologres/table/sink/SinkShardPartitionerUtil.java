package com.alibaba.blink.connectors.hologres.table.sink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which sink subtask writes which shard: shard s goes to subtask s mod the subtask count. The two
 * methods give the same assignment, one per subtask and one per shard.
 */
public class SinkShardPartitionerUtil {

    /**
     * The shards subtask taskNumber of numTasks writes.
     */
    public static List<Integer> getShardIds(int taskNumber, int numTasks, int numShards) {
        List<Integer> shardIds = new ArrayList<>();
        // Example: task 1 of 3 with 8 shards gets 1, 4, 7. numTasks must be at least 1, or the
        // loop never ends.
        for (int shardId = taskNumber; shardId < numShards; shardId += numTasks) {
            shardIds.add(shardId);
        }
        return shardIds;
    }

    /**
     * The subtask of each shard 0..numShards-1.
     */
    public static Map<Integer, Integer> getShardIdToSubtaskMap(int numPartitions, int numShards) {
        Map<Integer, Integer> map = new HashMap<>();
        for (int shardId = 0; shardId < numShards; shardId++) {
            // Gives the same subtask as getShardIds when numPartitions equals numTasks;
            // numPartitions 0 throws ArithmeticException.
            map.put(shardId, shardId % numPartitions);
        }
        return map;
    }
}
