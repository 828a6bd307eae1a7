/*
 * Keeps at most one load tracker per load type on top of the default request monitor, so
 * throttling code can look trackers up by type. Subclasses decide how a tracker is built through
 * initAndRegisterLoadTracker, and close shuts every registered tracker before the inherited
 * cleanup runs.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.monitor.LoadThrottleable;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;
import com.alibaba.blink.store.core.rpc.monitor.LoadType;

import java.util.EnumMap;

/**
 * <p> Request Monitor with throttle feature
 *
 */
@InterfaceAudience.Internal
public abstract class AbstractThrottleableRequestMonitor extends DefaultRequestMonitor implements LoadThrottleable {
	private final EnumMap<LoadType, LoadTracker> serverLoadTrackers;

	public AbstractThrottleableRequestMonitor(
		MetricRegistry metricRegistry, boolean reportDetailMetrics) {
		super(metricRegistry, reportDetailMetrics);
		this.serverLoadTrackers = new EnumMap<>(LoadType.class);
	}

	public abstract LoadTracker initAndRegisterLoadTracker(LoadType loadTrackerType);

	@Override
	public void registerLoadTracker(LoadTracker loadTracker) {
		// putIfAbsent keeps the first tracker of a type. A later one with the same type is
		// dropped, and close does not close it.
		serverLoadTrackers.putIfAbsent(loadTracker.getLoadType(), loadTracker);
	}

	@Override
	public LoadTracker getLoadTracker(LoadType loadTrackerType) {
		// Returns null when no tracker of that type was registered.
		return serverLoadTrackers.get(loadTrackerType);
	}

	@Override
	public void close() {
		serverLoadTrackers.values().forEach(LoadTracker::close);
		super.close();
	}
}
