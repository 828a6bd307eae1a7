/*
 * Holds back requests per shard while that shard is marked busy, and replays them once it is free.
 * markBusy sets a per-shard Status and raises a global busy counter. throttle and throttleRetry
 * pass the runnable to doThrottleRun when the counter is zero or the shard is not busy; otherwise
 * they add it to that shard's new-request or retry queue. markEndBusy and markFinish clear the
 * flag and replay the retry queue before the new-request queue. The flag is read first without a
 * lock, then read again under the Status monitor before anything is queued.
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.collect.Maps;

/**
 * Per-shard throttle that holds back requests while a shard is marked busy.
 * Queued retries are run before queued new requests once the shard is no longer busy.
 */
@Deprecated
@InterfaceAudience.Internal
public class DisorderRequestThrottle extends LoadBackoffRequestThrottle {
    private static Logger LOG = LoggerFactory.getLogger(DisorderRequestThrottle.class);

    /**
     * Rises on every markBusy, even for a shard already busy, and falls on each markEndBusy and
     * each busy-with-error markFinish, so two markBusy calls need two matching ends before it
     * reads zero again. While it is zero, throttle and throttleRetry skip the shard lookup and the
     * type check.
     */
    private AtomicInteger globalBusyCounter = new AtomicInteger(0);

    /**
     * One Status per shard id, created on first use by getShardStatus and never removed.
     */
    private Map<Integer, Status> shardsStatus = Maps.newConcurrentMap();

    public DisorderRequestThrottle(Timer timer, LoadBackoffPolicy backoffPolicy, RequestType requestType) {
        super(timer, backoffPolicy, requestType);
    }

    @Override
    public void throttle(RpcCallable rpcCallable, Runnable runnable) {
        if (globalBusyCounter.get() == 0) {
            doThrottleRun(rpcCallable, runnable);
            return;
        }

        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }

        Status status = getShardStatus((StoreServerRpcCallable) rpcCallable);
        if (!status.isBusy()) {
            doThrottleRun(rpcCallable, runnable);
            return;
        }

        // The unlocked read above avoids the monitor in the common case. This second read under
        // the lock catches a concurrent endBusy that cleared the flag, so the runnable runs
        // instead of waiting in a queue nobody will drain.
        synchronized (status) {
            if (!status.isBusy()) {
                doThrottleRun(rpcCallable, runnable);
                return;
            }
            // Queued new requests run only when endBusy or markFinish drains this shard, and only
            // after its retry queue.
            status.getNewRequestsQueue().add(runnable);
        }
    }

    @Override
    public void throttleRetry(RpcCallable rpcCallable, Runnable runnable) {
        if (globalBusyCounter.get() == 0) {
            doThrottleRun(rpcCallable, runnable);
            return;
        }
        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }

        Status status = getShardStatus((StoreServerRpcCallable) rpcCallable);
        if (!status.isBusy()) {
            doThrottleRun(rpcCallable, runnable);
            return;
        }

        synchronized (status) {
            // The callable that raised the busy flag runs its retry at once, so its own retry is
            // never queued behind the flag it set.
            if (status.getFirstBusyRpcCallable() == rpcCallable) {
                doThrottleRun(rpcCallable, runnable);
                return;
            }

            if (!status.isBusy()) {
                doThrottleRun(rpcCallable, runnable);
                return;
            }

            status.getRetryQueue().add(runnable);
        }
    }

    @Override
    public void markBusy(RpcCallable rpcCallable) {
        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }
        globalBusyCounter.incrementAndGet();
        Status status = getShardStatus((StoreServerRpcCallable) rpcCallable);
        // Only the first markBusy on a free shard records its callable; later ones leave
        // firstBusyRpcCallable unchanged but still raise the global counter.
        synchronized (status) {
            if (!status.isBusy()) {
                status.markBusy();
                status.setFirstBusyRpcCallable(rpcCallable);
            }
        }
    }

    private Status getShardStatus(final StoreServerRpcCallable rpcCallable) {
        // computeIfAbsent on the concurrent map gives racing callers for the same shard one shared
        // Status, whose monitor they then lock.
        return shardsStatus.computeIfAbsent(rpcCallable.getShardId(), (s) -> new Status());
    }

    @Override
    public void markEndBusy(RpcCallable rpcCallable) {
        globalBusyCounter.decrementAndGet();
        endBusy(rpcCallable);
    }

    private void endBusy(RpcCallable rpcCallable) {
        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }
        Status status = getShardStatus((StoreServerRpcCallable) rpcCallable);
        synchronized (status) {
            // The recorded callable is cleared only by the callable that set it, but the busy flag
            // is cleared whichever callable ends it.
            if (status.getFirstBusyRpcCallable() == rpcCallable) {
                status.clearFirstBusyRpcCallable();
            }
            status.finishBusy();
        }

        // execute retry queue first
        while (status.getRetryQueue().peek() != null) {
            // Busy is checked again before each poll, so if another markBusy lands while draining,
            // the loop returns and the rest stay queued for the next end. Each drained runnable
            // goes through doThrottleRun with the finishing callable, so its backoff is looked up
            // with that callable's request type and throttle key.
            if (status.isBusy()) {
                return;
            }
            Runnable nextRunnable = status.getRetryQueue().poll();
            // poll can return null if another thread emptied the queue after the peek.
            if (nextRunnable != null) {
                doThrottleRun(rpcCallable, nextRunnable);
            }
        }

        while (status.getNewRequestsQueue().peek() != null) {
            // New requests start only once the retry queue is empty and the shard is still free.
            if (status.isBusy()) {
                return;
            }
            Runnable nextRunnable = status.getNewRequestsQueue().poll();
            if (nextRunnable != null) {
                doThrottleRun(rpcCallable, nextRunnable);
            }
        }
    }

    @Override
    public void markFinish(RpcCallable rpcCallable, Boolean finishAsBusy, Throwable throwable, RetryTracker retryTracker) {
        // A null finishAsBusy clears the flag and drains both queues but leaves the global counter
        // unchanged, unlike markEndBusy.
        if (finishAsBusy == null) {
            endBusy(rpcCallable);
            return;
        }
        if (!(rpcCallable instanceof StoreServerRpcCallable)) {
            throw new IllegalArgumentException("Should be StoreServerRpcCallable");
        }

        // retryTracker must be non-null on this path because its retry count is logged.
        LOG.info("request {} to shardId {} request finished after try {}", rpcCallable.getRequestInstance(), ((StoreServerRpcCallable) rpcCallable).getShardId(), retryTracker.getRetriedCount());
        // Finishing not as busy, or as busy with no throwable, takes the full markEndBusy path:
        // the counter is decremented and both queues are drained.
        if (!finishAsBusy || throwable == null) {
            markEndBusy(rpcCallable);
        } else {
            // Busy with a throwable: the counter and flag are cleared as in endBusy, but at most
            // one queued runnable is started, a retry if there is one, otherwise a new request.
            globalBusyCounter.decrementAndGet();
            Status status = getShardStatus((StoreServerRpcCallable) rpcCallable);
            synchronized (status) {
                if (status.getFirstBusyRpcCallable() == rpcCallable) {
                    status.clearFirstBusyRpcCallable();
                }

                status.finishBusy();
            }

            // execute retry queue first
            if (status.getRetryQueue().peek() != null) {
                if (status.isBusy()) {
                    return;
                }
                Runnable nextRunnable = status.getRetryQueue().poll();
                if (nextRunnable != null) {
                    doThrottleRun(rpcCallable, nextRunnable);
                    return;
                }
            }
            // execute newRequest queue
            if (status.getNewRequestsQueue().peek() != null) {
                if (status.isBusy()) {
                    return;
                }
                Runnable nextRunnable = status.getNewRequestsQueue().poll();
                if (nextRunnable != null) {
                    doThrottleRun(rpcCallable, nextRunnable);
                }
            }
        }
    }

    /**
     * busy is atomic so it can be read without the monitor. firstBusyRpcCallable is only read and
     * written under the Status monitor. The queues are concurrent because endBusy and markFinish
     * poll them outside it.
     */
    private static class Status {
        private AtomicBoolean busy = new AtomicBoolean(false);
        private RpcCallable firstBusyRpcCallable;
        private Queue<Runnable> retryQueue = new LinkedBlockingQueue<>();
        private Queue<Runnable> newRequestsQueue = new LinkedBlockingQueue<>();

        boolean isBusy() {
            return busy.get();
        }

        void markBusy() {
            busy.set(true);
        }

        void finishBusy() {
            busy.set(false);
        }

        RpcCallable getFirstBusyRpcCallable() {
            return firstBusyRpcCallable;
        }

        void setFirstBusyRpcCallable(RpcCallable firstBusyRpcCallable) {
            this.firstBusyRpcCallable = firstBusyRpcCallable;
        }

        void clearFirstBusyRpcCallable() {
            this.firstBusyRpcCallable = null;
        }

        Queue<Runnable> getRetryQueue() {
            return retryQueue;
        }

        Queue<Runnable> getNewRequestsQueue() {
            return newRequestsQueue;
        }
    }

}
