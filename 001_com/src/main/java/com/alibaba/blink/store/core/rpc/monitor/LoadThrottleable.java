/*
 * Load trackers are registered and then looked up by load type; separate throttles are exposed for
 * reads, for writes, and a uniform one.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Provides access to load trackers and request throttles.
 */
@InterfaceAudience.Internal
public interface LoadThrottleable {
	void registerLoadTracker(LoadTracker loadTracker);
	LoadTracker getLoadTracker(LoadType loadType);
	RequestThrottle getReadRequestThrottle();
	RequestThrottle getWriteRequestThrottle();
	RequestThrottle getUniformRequestThrottle();
}
