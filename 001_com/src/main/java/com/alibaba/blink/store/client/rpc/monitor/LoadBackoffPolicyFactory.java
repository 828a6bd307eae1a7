/*
 * Builds a LoadBackoffPolicy, always a new DefaultLoadBackoffPolicy over the given configuration
 * and load tracker, with a fresh instance on each call.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.monitor.LoadBackoffPolicy;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;

/**
 * Default factory to build {@link LoadBackoffPolicy}.
 */
@InterfaceAudience.Internal
public class LoadBackoffPolicyFactory {

    public static LoadBackoffPolicy build(Configuration config, LoadTracker loadTracker) {
        return new DefaultLoadBackoffPolicy(config, loadTracker);
    }

}
