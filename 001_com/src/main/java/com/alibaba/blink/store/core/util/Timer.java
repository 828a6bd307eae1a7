/*
 * Declares scheduling a task after a delay in a given time unit, and stopping.
 */
package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.concurrent.TimeUnit;

/**
 * Timer to run scheduled tasks.
 */
@InterfaceAudience.Internal
public interface Timer {
    void schedule(Runnable task, long delay, TimeUnit unit);

    void stop();
}
