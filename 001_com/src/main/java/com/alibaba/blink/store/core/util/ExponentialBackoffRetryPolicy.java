/*
 * Computes a random retry delay whose upper bound doubles with each retry. Each call draws a
 * multiplier from 0 to 2^(retryCount+1)-1 and raises it to at least 1. It multiplies that by the
 * base and caps the result at maxSleepMs, which defaults to Integer.MAX_VALUE.
 */
package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.Random;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * A retry policy that sleeps a random amount of time bounded by an exponentially increasing base:
 * baseSleepTimeMs * Math.max(1, random.nextInt(2^(retryCount + 1))), capped at maxSleepMs.
 */
@InterfaceAudience.Internal
public class ExponentialBackoffRetryPolicy implements RetryPolicy {
    private static final int DEFAULT_MAX_SLEEP_MS = Integer.MAX_VALUE;

    private final Random random = new Random();
    private final int baseSleepTimeMs;
    private final int maxSleepMs;

    public ExponentialBackoffRetryPolicy(int baseSleepTimeMs) {
        this(baseSleepTimeMs, DEFAULT_MAX_SLEEP_MS);
    }

    public ExponentialBackoffRetryPolicy(int baseSleepTimeMs, int maxSleepMs) {
        Preconditions.checkArgument(baseSleepTimeMs > 0, "baseSleepTimeMs should be positive");
        Preconditions.checkArgument(maxSleepMs > 0, "maxSleepMs should be positive");
        this.baseSleepTimeMs = baseSleepTimeMs;
        this.maxSleepMs = maxSleepMs;
    }

    public int getBaseSleepTimeMs() {
        return baseSleepTimeMs;
    }

    @Override
    public int getSleepTimeMs(int retryCount) {
        // Capping at 28 keeps 1 << 29 as the largest bound, which is still a positive int as
        // nextInt requires. Example: retryCount 2 gives nextInt(8), so a base of 100 yields 100 to
        // 700 ms.
        retryCount = retryCount > 28 ? 28 : retryCount;
        int sleepMs = baseSleepTimeMs * Math.max(1, random.nextInt(1 << retryCount + 1));
        // A product that overflows to zero or below falls back to maxSleepMs.
        if (sleepMs > maxSleepMs || sleepMs <= 0) {
            sleepMs = maxSleepMs;
        }

        return sleepMs;
    }
}
