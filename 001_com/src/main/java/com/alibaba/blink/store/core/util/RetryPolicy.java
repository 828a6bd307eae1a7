package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Policy retrying operations that fail.
 */
@InterfaceAudience.Internal
public interface RetryPolicy {
    /**
     * Get the sleep time according to current retry count.
     *
     * @param retryCount current retry count
     */
    int getSleepTimeMs(int retryCount);
}
