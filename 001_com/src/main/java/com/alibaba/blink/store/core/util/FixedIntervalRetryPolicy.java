/*
 * Returns the same delay for every retry and ignores the retry count.
 */
package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * A retry policy that sleeps a fixed amount of time of interval.
 */
@InterfaceAudience.Internal
public class FixedIntervalRetryPolicy implements RetryPolicy {
    private final int retryInterval;

    /**
     * Rejects zero or negative intervals with IllegalArgumentException, so every returned delay is
     * positive.
     */
    public FixedIntervalRetryPolicy(int retryInterval) {
        Preconditions.checkArgument(retryInterval > 0, "retryInterval should be positive");
        this.retryInterval = retryInterval;
    }

    @Override
    public int getSleepTimeMs(int retryCount) {
        return retryInterval;
    }
}
