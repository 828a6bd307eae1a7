/*
 * Runs delayed tasks on a single daemon thread, so scheduled tasks run one at a time and never
 * keep the JVM alive.
 */
package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Timer} on one daemon thread.
 */
@InterfaceAudience.Internal
public class DefaultTimer implements Timer {

    /**
     * The thread factory names threads with a counter and marks them as daemons; the core size of
     * 1 makes every task run in turn.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1,
        new ThreadFactoryBuilder().setDaemon(true).setNameFormat("blink-store-client-timer-%d").build());

    @Override
    public void schedule(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }

    @Override
    public void stop() {
        // shutdownNow drops queued tasks and interrupts a running one; a schedule call after stop
        // is rejected with RejectedExecutionException.
        executor.shutdownNow();
    }
}
