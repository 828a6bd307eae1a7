/*
 * Caches the shard assignment of one table group of a store, fetched through SMProxyService, and
 * answers shard lookups by shard-value range or by shard id. Refreshes are asynchronous and
 * merged: callers register a callback and a future in a shared list under refreshLock, and the
 * first one to register schedules a single request on the timer after a random delay. When the
 * answer or error arrives, every registered caller is completed at once. A refresh asked for
 * within the interval since the last success is answered from the cache unless the caller bypasses
 * that guard. Lookups without RefreshIfEmpty throw until a refresh has succeeded.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.rpc.request.GetShardAssignInfoRequest;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.ErrorCallback;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.util.Timer;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class TableShardLocator implements Closeable {
    private static Logger LOG = LoggerFactory.getLogger(TableShardLocator.class);

    private final String storeName;
    private final String tableGroupName;
    private final SMProxyService smProxyService;
    /**
     * Left holds locations keyed by start shard value for range lookups, and right holds them
     * keyed by shard id. Both maps are built from the same list and replaced together on each
     * successful refresh; the pair is null until the first one.
     */
    private Pair<ConcurrentSkipListMap<Integer, ShardLocation>, Map<Integer, ShardLocation>> shardAssignInstances;
    /**
     * Time of the last successful refresh, read by the interval guard; it is 0 until then.
     */
    private long refreshTime = 0L;
    private final Object refreshLock = new Object();
    /**
     * Waiters for the refresh in flight. A non-empty list means a request is already scheduled, so
     * new callers only join it.
     */
    private List<Pair<ErrorCallback, CompletableFuture<List<ShardLocation>>>> errorCallbacks = Lists.newArrayList();
    private Timer timer;
    private long interval;
    private Random random = new Random();
    private int randomDelay;

    TableShardLocator(String storeName, String tableGroupName, SMProxyService smProxyService, Timer timer, Configuration conf) {
        this.storeName = storeName;
        this.tableGroupName = tableGroupName;
        // Defaults are 10000 between refreshes and up to 1000 of random start delay, both in
        // milliseconds as used with currentTimeMillis and TimeUnit.MILLISECONDS.
        this.interval = conf.getInteger("store.refresh.shardAssignInfo.interval", 10000);
        this.randomDelay = conf.getInteger("store.shardAssignInfo.delay", 1000);
        this.smProxyService = smProxyService;
        this.timer = timer;
    }

    public ShardLocation locateShard(int shardValue) throws RpcException {
        if (shardValue < 0) {
            throw new RpcException("locateShard failed, invalid row");
        }
        if (shardAssignInstances == null) {
            throw new RpcException("tableGroupId=" + tableGroupName + " shardLocation is null");
        }
        ConcurrentSkipListMap<Integer, ShardLocation> shardConcurrentSkipListMap = shardAssignInstances.getLeft();
        if (null == shardConcurrentSkipListMap || shardConcurrentSkipListMap.isEmpty()) {
            throw new RpcException("locateShard exception, Get " + tableGroupName + " ShardLocation is empty");
        }
        // floorEntry picks the range with the largest start not above shardValue. For example,
        // starts 0, 100 and 200 with value 150 give the range starting at 100.
        return shardConcurrentSkipListMap.floorEntry(shardValue).getValue();
    }

    public List<ShardLocation> getShardsAndRefreshIfEmpty() throws RpcException {
        if (shardAssignInstances == null) {
            refreshShardAssignInfo();
        }
        Map<Integer, ShardLocation> shardLocationMap = shardAssignInstances.getRight();
        if (null == shardLocationMap || shardLocationMap.isEmpty()) {
            throw new RpcException("getShard exception, Get " + tableGroupName + " ShardLocation is empty");
        }
        // Returns a new list, so callers can change it without touching the cache.
        return Lists.newArrayList(shardLocationMap.values());
    }

    public ShardLocation getShard(int shardId) throws RpcException {
        if (shardAssignInstances == null) {
            throw new RpcException("tableGroupId=" + tableGroupName + " shardLocation is null");
        }
        Map<Integer, ShardLocation> shardLocationMap = shardAssignInstances.getRight();
        if (null == shardLocationMap || shardLocationMap.isEmpty()) {
            throw new RpcException("getShard exception, Get " + tableGroupName + " ShardLocation is empty");
        }
        // Unlike locateShard, this is an exact id lookup, so an unknown id yields null rather than
        // a neighbouring shard.
        return shardLocationMap.get(shardId);
    }

    public ShardLocation locateShardAndRefreshIfEmpty(int shardValue) throws RpcException {
        if (shardValue < 0) {
            throw new RpcException("locateShardAndRefreshIfEmpty failed, invalid row");
        }
        // Same lookup as locateShard, except that an empty cache triggers a refresh first instead
        // of an exception.
        if (shardAssignInstances == null) {
            refreshShardAssignInfo();
        }
        ConcurrentSkipListMap<Integer, ShardLocation> shardConcurrentSkipListMap = shardAssignInstances.getLeft();
        if (null == shardConcurrentSkipListMap || shardConcurrentSkipListMap.isEmpty()) {
            throw new RpcException("locateShard exception, Get " + tableGroupName + " ShardLocation is empty");
        }
        return shardConcurrentSkipListMap.floorEntry(shardValue).getValue();
    }

    public ShardLocation getShardAndRefreshIfEmpty(long shardId) throws RpcException {
        if (shardAssignInstances == null) {
            refreshShardAssignInfo();
        }
        Map<Integer, ShardLocation> shardLocationMap = shardAssignInstances.getRight();
        if (null == shardLocationMap || shardLocationMap.isEmpty()) {
            throw new RpcException("getShard exception, Get " + tableGroupName + " ShardLocation is empty");
        }
        // keys are Integer; a boxed Long would never match
        return shardLocationMap.get((int) shardId);
    }

    private void refreshShardAssignInfo() throws RpcException {
        LOG.info("refreshing shard locations.");
        // Passes no callback and hands the future to AsyncUtils.parseFuture; the callers read
        // shardAssignInstances right after this returns.
        AsyncUtils.parseFuture(asyncRefreshShardAssignInfo(null, false));
    }

    private ConcurrentSkipListMap<Integer, ShardLocation> getShardConcurrentSkipListMap(List<ShardLocation> shardLocationList) {
        ConcurrentSkipListMap<Integer, ShardLocation> result = new ConcurrentSkipListMap<>();
        for (ShardLocation info : shardLocationList) {
            // Locations sharing a start shard value overwrite each other, and the last in the list
            // wins.
            result.put(info.getStartShardValue(), info);
        }
        return result;
    }

    private Map<Integer, ShardLocation> getShardIdMap(List<ShardLocation> shardLocationList) {
        Map<Integer, ShardLocation> result = Maps.newHashMap();
        for (ShardLocation info : shardLocationList) {
            // Duplicate shard ids likewise keep only the last location.
            result.put(info.getShardId(), info);
        }
        return result;
    }

    public CompletableFuture<List<ShardLocation>> asyncRefreshShardAssignInfo(final ErrorCallback callback,
                                                                              boolean ignoreRetryFrequencyProtection) {
        CompletableFuture<List<ShardLocation>> refreshFuture = new CompletableFuture<>();
        long now = System.currentTimeMillis();
        // Example with interval 10000: after a refresh at 5000, a call at 12000 gives 2000 <= 5000
        // and is answered from the cache, while a call at 16000 gives 6000 > 5000 and triggers a
        // refresh.
        if (shardAssignInstances != null && now - interval <= refreshTime && !ignoreRetryFrequencyProtection) {
            // The cached answer lists locations in start-value order, while a fresh refresh
            // completes with the list as received.
            refreshFuture.complete(Lists.newArrayList(shardAssignInstances.getLeft().values()));
            if (null != callback) {
                callback.run();
            }
            return refreshFuture;
        }
        synchronized (refreshLock) {
            // The check and the add happen under one lock, so among concurrent callers only the
            // first schedules a request and the rest share its result.
            if (errorCallbacks.isEmpty()) {
                doShardRequest(tableGroupName);
            }
            errorCallbacks.add(new Pair<>(callback, refreshFuture));
        }
        return refreshFuture;
    }

    private void handleRefreshCallback(List<ShardLocation> shardLocations, Throwable throwable, long startMs) {
        List<Pair<ErrorCallback, CompletableFuture<List<ShardLocation>>>> list;
        // Swapping the list under the lock lets callers who arrive while these waiters are
        // completed register in the new empty list and start a new request.
        synchronized (refreshLock) {
            list = errorCallbacks;//register new callback during handle callbacks
            errorCallbacks = Lists.newArrayList();
        }
        long now = System.currentTimeMillis();
        if (null != list) {
            for (Pair<ErrorCallback, CompletableFuture<List<ShardLocation>>> pair : list) {
                if (null != throwable) {
                    pair.getRight().completeExceptionally(throwable);
                } else {
                    pair.getRight().complete(shardLocations);
                }

                if (null != pair.getLeft()) {
                    // Each callback gets the time elapsed since the request started, the same
                    // value for every waiter.
                    pair.getLeft().run(now - startMs);
                }
            }
        }
    }

    private void doShardRequest(final String tgName) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                asyncCreateShardAssignInfoRequest(tgName);
            }
        }, randomDelay > 0 ? random.nextInt(randomDelay) : 0, TimeUnit.MILLISECONDS);
    }

    private CompletableFuture<List<ShardLocation>> asyncCreateShardAssignInfoRequest(final String tableGroupName) {
        final long start = System.currentTimeMillis();
        LOG.info("getting shard locations for {}", tableGroupName);
        return new GetShardAssignInfoRequest(smProxyService, storeName, tableGroupName).asyncHandle().handle(new BiFunction<List<ShardLocation>, Throwable, List<ShardLocation>>() {
            @Override
            public List<ShardLocation> apply(List<ShardLocation> shardLocations, Throwable throwable) {
                // On failure the previous cache and refreshTime stay as they were, so lookups keep
                // using the old assignment while every waiter fails with the error.
                if (null != throwable) {
                    LOG.info("get shard locations failed {}", throwable.getMessage());
                    handleRefreshCallback(shardLocations, throwable, start);
                    return null;
                }
                ConcurrentSkipListMap<Integer, ShardLocation> shardConcurrentSkipListMap = getShardConcurrentSkipListMap(shardLocations);
                Map<Integer, ShardLocation> shardIdMap = getShardIdMap(shardLocations);
                // The maps are published before refreshTime is set and before waiters are
                // completed, so a completed waiter already sees the new assignment.
                shardAssignInstances = new Pair<>(shardConcurrentSkipListMap, shardIdMap);
                refreshTime = System.currentTimeMillis();
                LOG.info("shard refreshed for {}", tableGroupName);
                handleRefreshCallback(shardLocations, null, start);
                return shardLocations;
            }
        });
    }

    @Override
    public void close() {
        // Fails pending waiters and interrupts their callbacks; the list is swapped under
        // refreshLock, as in handleRefreshCallback.
        List<Pair<ErrorCallback, CompletableFuture<List<ShardLocation>>>> list;
        synchronized (refreshLock) {
            list = errorCallbacks;
            errorCallbacks = Lists.newArrayList();
        }
        for (Pair<ErrorCallback, CompletableFuture<List<ShardLocation>>> pair : list) {
            LOG.error("Interrupted {} refresh rpc call contain callbacks", tableGroupName);
            pair.getRight().completeExceptionally(new RpcException("Rpc call ShardLocator refresh is interrupted"));
            if (null != pair.getLeft()) {
                pair.getLeft().interrupt();
            }
        }
        list.clear();
    }
}
