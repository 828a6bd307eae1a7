/*
 * Builds the store client's request monitor from configuration. It tags request metrics with the
 * store name, publishes a gauge of in-flight requests, caps the queue and sets up the read and
 * write throttles. When throttling is enabled, the constructor registers a shard load tracker and
 * then builds a backoff policy from it, so both throttles share that policy; otherwise they get a
 * null policy. Writes use an ordered throttle only when configured.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.client.rpc.StoreServerRpcCallable;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.metric.Gauge;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.monitor.LoadBackoffPolicy;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;
import com.alibaba.blink.store.core.rpc.monitor.LoadType;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;
import com.alibaba.blink.store.core.util.MetricHelper;
import com.alibaba.blink.store.core.util.Timer;

import shaded.store.client.com.google.common.base.Preconditions;

@InterfaceAudience.Internal
public class BlinkStoreRequestMonitor extends AbstractThrottleableRequestMonitor {
	private final Configuration config;
	private String storeName;
	private int maxRequestInQueue;
	private RequestThrottle readRequestThrottle;
	private RequestThrottle writeRequestThrottle;

	public BlinkStoreRequestMonitor(Configuration config, MetricRegistry metricRegistry, String storeName, Timer timer) {
		super(metricRegistry, config.getBoolean(
			"store.client.metric.report.detail",
			true));
		this.config = config;
		this.storeName = storeName;
		this.maxRequestInQueue = config.getInteger(
			"store.max.request.in.queue", 10000);
		// The cap must exceed 1. exceedsMaxRequestAllowed turns true only once the working count
		// is strictly above it, e.g. at 10001 with the default 10000.
		Preconditions.checkArgument(this.maxRequestInQueue > 1,
			"store.max.request.in.queue should be greater than 1");

		// The gauge reads the working count each time it is sampled rather than storing a value.
		metricRegistry.gauge(MetricHelper.formatMetricName("client.working.request.count", "storeName", storeName),
			new Gauge() {
				@Override
				public Object getValue() {
					return BlinkStoreRequestMonitor.this.getWorkingRequestCount();
				}
			});


		LoadBackoffPolicy backoffPolicy = null;
		if (config.getBoolean("store.client.throttle.enable",
			true)) {
			// This must run before getLoadTracker on the next line, which would otherwise return
			// null and leave the policy without a tracker.
			initAndRegisterLoadTracker(LoadType.SHARD);
			backoffPolicy = LoadBackoffPolicyFactory.build(config, getLoadTracker(LoadType.SHARD));
		}

		readRequestThrottle = new DisorderRequestThrottle(timer, backoffPolicy, RequestType.READ);
		boolean needWriteRequestInOrder = config.getBoolean("store.write.request.in.order",
			false);
		// Only the write side can be ordered; reads always use the unordered throttle.
		this.writeRequestThrottle = needWriteRequestInOrder ?
									new OrderedRequestThrottle(timer, backoffPolicy, RequestType.WRITE) :
									new DisorderRequestThrottle(timer, backoffPolicy, RequestType.WRITE);

	}


	@Override
	protected String[] getTags(RpcCallable rpcCallable, boolean success) {
		// Store server calls add a table name tag, so their metrics are split per table.
		if (rpcCallable instanceof StoreServerRpcCallable) {
			return new String[] {"storeName", storeName, "requestName", rpcCallable.getRequestName(), "tableName",
				((StoreServerRpcCallable) rpcCallable).getTableName(), "success", success ? "true" : "false"};
		}
		return new String[] {"storeName", storeName, "requestName", rpcCallable.getRequestName(), "success",
			success ? "true" : "false"};
	}

	@Override
	public boolean exceedsMaxRequestAllowed() {
		// The comparison is strict: a count equal to the cap is still allowed.
		return getWorkingRequestCount() > maxRequestInQueue;
	}

	@Override
	public RequestThrottle getReadRequestThrottle() {
		return this.readRequestThrottle;
	}

	@Override
	public RequestThrottle getWriteRequestThrottle() {
		return this.writeRequestThrottle;
	}

	@Override
	public RequestThrottle getUniformRequestThrottle() {
		// Callers must use the read or write throttle; asking for a single shared one always
		// throws.
		throw new UnsupportedOperationException("not support yet");
	}

	@Override
	public LoadTracker initAndRegisterLoadTracker(LoadType serverLoadType) {
		// The argument is ignored, so a shard tracker is built whatever type is passed.
		LoadTracker loadTracker = new SimpleShardLoadTracker(config);
		registerLoadTracker(loadTracker);
		return loadTracker;
	}

}
