/*
 * Keeps the latest reported write and read load, from 0 to 100, for each shard id, and reports a
 * load as -1 once it is older than a configurable expiry (15000 ms by default). updateLoad copies
 * both loads from a reported LoadData into the shard's entry. getLoadData returns that entry,
 * creating an empty one if needed, and its getLoad checks expiry on each read.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.monitor.LoadData;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;
import com.alibaba.blink.store.core.rpc.monitor.LoadType;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple implementation of {@link LoadTracker}.
 * The reported shard load is stored in value of {@link LoadData} per shard.
 */
@InterfaceAudience.Internal
public class SimpleShardLoadTracker implements LoadTracker {
    private static Logger LOG = LoggerFactory.getLogger(SimpleShardLoadTracker.class);

    /**
     * Entries are created on the first getLoadData or updateLoad for a shard and kept until close
     * clears the map.
     */
    private final ConcurrentHashMap<String, ShardLoadData> loadStatisticsMap = new ConcurrentHashMap<>();

    private final long loadDataExpiredThreshold;

    public SimpleShardLoadTracker(Configuration config) {
        // Milliseconds a stored load stays valid; the default 15 * 1000 is 15000 ms.
        this.loadDataExpiredThreshold = config.getLong(
                "store.client.throttle.policy.loaddata.expired.threshold",
                15 * 1000);
    }

    @Override
    public LoadType getLoadType() {
        return LoadType.SHARD;
    }

    @Override
    public LoadData getLoadData(String shardId) {
        // A plain get comes first so the common hit avoids computeIfAbsent, which then makes
        // racing callers share one entry.
        LoadData loadData = loadStatisticsMap.get(shardId);
        if (loadData == null) {
            loadData = loadStatisticsMap.computeIfAbsent(shardId, o -> new ShardLoadData(shardId));
        }

        return loadData;
    }

    @Override
    public void updateLoad(String shardId, LoadData loadData) {
        ShardLoadData shardLoadData = loadStatisticsMap.get(shardId);
        if (shardLoadData == null) {
            shardLoadData = loadStatisticsMap.computeIfAbsent(shardId, o -> new ShardLoadData(shardId));
        }

        // Out-of-range values in the report, such as -1 for an expired load, are ignored by
        // setLoad, so the previous value and its timestamp remain.
        shardLoadData.update(loadData);
    }

    @Override
    public void close() {
        loadStatisticsMap.clear();
    }

    /**
     * Default load data of shard.
     * It holds the latest load and report timestamp of shard request.
     */
    public class ShardLoadData implements LoadData {
        private static final int WRITE = 0;
        private static final int READ = 1;
        /**
         * Both arrays are indexed by WRITE and READ. Timestamps start at zero, so a slot that was
         * never set reads as -1 from getLoad.
         */
        private final long[] load = new long[2];
        private final long[] loadLastUpdateTime = new long[2];
        private final String shardId;

        public ShardLoadData(String shardId) {
            this.shardId = shardId;
        }

        public void update(LoadData shardLoad) {
            // write & read
            setLoad(RequestType.WRITE, shardLoad.getLoad(RequestType.WRITE));
            setLoad(RequestType.READ, shardLoad.getLoad(RequestType.READ));
        }

        /**
         * Get load data, which is between 0 and 100 (both inclusive).
         * If it's not valid, then return -1.
         */
        @Override
        public long getLoad(RequestType requestType) {
            switch (requestType) {
                case WRITE:
                    return checkValid(loadLastUpdateTime[WRITE]) ? load[WRITE] : -1;
                case READ:
                    return checkValid(loadLastUpdateTime[READ]) ? load[READ] : -1;
                default:
                    return -1;
            }
        }

        private boolean checkValid(long lastUpdateTime) {
            // Example: with the 15000 ms default, a load set at time t is returned up to t + 14999
            // and reads as -1 from t + 15000.
            return System.currentTimeMillis() - lastUpdateTime < loadDataExpiredThreshold;
        }

        @Override
        public void setLoad(RequestType requestType, long load) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("{} {} load:{}", shardId, requestType, load);
            }

            // Values outside 0 to 100 are dropped without touching the stored load or its
            // timestamp.
            if (load < 0 || load > 100) {
                return;
            }

            switch (requestType) {
                case WRITE:
                    this.load[WRITE] = load;
                    this.loadLastUpdateTime[WRITE] = System.currentTimeMillis();
                    break;
                case READ:
                    this.load[READ] = load;
                    this.loadLastUpdateTime[READ] = System.currentTimeMillis();
                    break;
                default:
                    break;
            }
        }

        @InterfaceAudience.VisibleForTesting
        public long[] getLoad() {
            return load;
        }

        @InterfaceAudience.VisibleForTesting
        public long[] getLoadLastUpdateTime() {
            return loadLastUpdateTime;
        }
    }
}
