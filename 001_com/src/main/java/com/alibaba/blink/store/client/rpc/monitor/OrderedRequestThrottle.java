/*
 * Runs at most one request at a time for each pair of shard id and table name, in arrival order.
 * throttle appends the runnable to the pair's queue and starts it only if it is now the sole
 * entry. The running runnable stays at the head until markFinish removes it and starts the next
 * head through doThrottleRun. Retries bypass the queue.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.client.rpc.StoreServerRpcCallable;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RetryTracker;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.monitor.LoadBackoffPolicy;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;
import com.alibaba.blink.store.core.util.Timer;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import shaded.store.client.com.google.common.collect.Maps;

/**
 * Allows only one request at a time per shard and table; later requests are queued
 * and run in order as earlier ones finish.
 */
@InterfaceAudience.Internal
public class OrderedRequestThrottle extends LoadBackoffRequestThrottle {

    /**
     * Maps shard id to table name to a FIFO of runnables: the head is the running request and the
     * rest wait. Entries are created on demand and never removed.
     */
    private Map<Long, Map<String, Queue<Runnable>>> shardsStatus = Maps.newConcurrentMap();

    public OrderedRequestThrottle(Timer timer, LoadBackoffPolicy backoffPolicy, RequestType requestType) {
        super(timer, backoffPolicy, requestType);
    }

    @Override
    public void throttle(RpcCallable rpcCallable, Runnable runnable) {
        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }

        long shardId = ((StoreServerRpcCallable) rpcCallable).getShardId();
        String tableName = ((StoreServerRpcCallable) rpcCallable).getTableName();
        Queue<Runnable> status = getShardStatus(shardId, tableName);
        synchronized (status) {
            status.add(runnable);
            // Size one means nothing else was pending for this pair, so it runs now. For example,
            // with A running, B is added at size 2 and waits until A's markFinish polls A and
            // starts B.
            if (status.size() == 1) {
                doThrottleRun(rpcCallable, runnable);
            }
        }
    }

    @Override
    public void throttleRetry(RpcCallable rpcCallable, Runnable runnable) {
        // Retries skip the per-pair queue and its ordering and go straight to doThrottleRun.
        doThrottleRun(rpcCallable, runnable);
    }

    private Queue<Runnable> getShardStatus(final Long shardId, final String tableName) {
        Map<String, Queue<Runnable>> statusMap = shardsStatus.computeIfAbsent(shardId, new Function<Long, Map<String, Queue<Runnable>>>() {
            @Override
            public Map<String, Queue<Runnable>> apply(Long shardId) {
                return Maps.newConcurrentMap();
            }
        });

        return statusMap.computeIfAbsent(tableName, new Function<String, Queue<Runnable>>() {
            @Override
            public Queue<Runnable> apply(String tableName) {
                return new LinkedBlockingQueue<>();
            }
        });
    }

    @Override
    public void markFinish(RpcCallable rpcCallable, Boolean finishAsBusy, Throwable throwable, RetryTracker retryTracker) {
        long shardId = ((StoreServerRpcCallable) rpcCallable).getShardId();
        String tableName = ((StoreServerRpcCallable) rpcCallable).getTableName();

        Queue<Runnable> status = getShardStatus(shardId, tableName);
        synchronized (status) {
            // Drops the head, the request just finished, and starts the new head without removing
            // it, so it keeps blocking later arrivals until its own markFinish. Each throttled
            // request must reach markFinish once, or later requests for the pair never start. The
            // next head's backoff is computed from the finishing callable's request type and
            // throttle key.
            status.poll();
            if (!status.isEmpty()) {
                doThrottleRun(rpcCallable, status.peek());
            }
        }
    }
}
