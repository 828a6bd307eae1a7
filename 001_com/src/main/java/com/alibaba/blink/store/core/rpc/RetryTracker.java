/*
 * Counts the attempts of one RPC and asks the RetryPolicy for the sleep time that matches the
 * current count.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.util.RetryPolicy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retry tracker records retry count and gives current sleep time by passing retry time.
 */

@InterfaceAudience.Internal
public class RetryTracker {
	private final int maxRetry;
	private final RetryPolicy retryPolicy;
	private final AtomicInteger retriedCount = new AtomicInteger(0);
	/**
	 * A separate counter for environment failures, so they neither use up maxRetry nor grow the
	 * regular backoff.
	 */
	private final AtomicInteger environmentFailCount = new AtomicInteger(0);

	RetryTracker(int maxRetry, RetryPolicy retryPolicy) {
		this.maxRetry = maxRetry;
		this.retryPolicy = retryPolicy;
	}

	int getMaxRetry() {
		return maxRetry;
	}

	public int getRetriedCount() {
		return retriedCount.get();
	}

	boolean shouldRetry() {
		// With maxRetry 0 no retry is allowed; with maxRetry 2 this returns true for counts 0 and
		// 1 only.
		return retriedCount.get() < maxRetry;
	}

	public long timeToSleep() {
		return retryPolicy.getSleepTimeMs(retriedCount.get());
	}

	void increaseRetriedCount() {
		retriedCount.incrementAndGet();
	}

	// environment fail

	long environmentFailTimeToSleep() {
		return retryPolicy.getSleepTimeMs(environmentFailCount.get());
	}

	void increaseEnvironmentFailCount() {
		environmentFailCount.incrementAndGet();
	}

	void resetEnvironmentFailCount() {
		// Resetting restarts the environment-failure backoff from the policy's sleep time for
		// count 0.
		environmentFailCount.set(0);
	}
}
