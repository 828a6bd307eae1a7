/*
 * Throttles a caller by sleeping in 20 ms steps until its average rate since start falls to its
 * share, maxSinkTps divided by numTasks. A negative limit turns throttling off.
 */
package com.alibaba.blink.streaming.connectors.common.util;

/**
 * Limit TPS.
 */
public class TpsLimitUtils {
    public static void limitTps(long maxSinkTps, int numTasks, long start, long count) {
        if (maxSinkTps < 0) {
            return;
        }

        // Example: a limit of 1000 over 4 tasks allows 250/s, so 500 records after 1000 ms wait
        // until about 2000 ms have elapsed. On interrupt, the flag is restored and the method
        // returns.
        while (count * 1000.0 / (System.currentTimeMillis() - start) > maxSinkTps * 1.0 / numTasks) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
