/*
 * Extends the basic request monitor with optional per-request metrics. After the inherited
 * bookkeeping, each finished request bumps a call counter, adds its retry count to a retry counter
 * and records its cost in a timing histogram. All of these are named by the tags from getTags,
 * which subclasses override to add dimensions.
 */
package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.monitor.SimpleRequestMonitor;
import com.alibaba.blink.store.core.util.MetricHelper;

@InterfaceAudience.Internal
public class DefaultRequestMonitor extends SimpleRequestMonitor {
	private static final String CLIENT_REQUEST_COUNTER = "client.request.counter";
	private static final String CLIENT_REQUEST_TIME = "client.request.time";
	private static final String CLIENT_REQUEST_RETRY_COUNTER = "client.request.retry.counter";

	private boolean reportDetailMetrics;

	public DefaultRequestMonitor(MetricRegistry metricRegistry, boolean reportDetailMetrics) {
		super(metricRegistry);
		this.reportDetailMetrics = reportDetailMetrics;
	}

	@Override
	public void finishRequest(RpcCallable rpcCallable, boolean success, long cost, int retryCount) {
		super.finishRequest(rpcCallable, success, cost, retryCount);

		// When detail reporting is off, only the inherited bookkeeping runs.
		if (!reportDetailMetrics) {
			return;
		}

		// The tags include the outcome, so successes and failures land in separate metrics.
		String counterMetric = MetricHelper.formatMetricName(CLIENT_REQUEST_COUNTER, getTags(rpcCallable, success));
		addOrGetCounter(counterMetric).inc();

		String retryCounterMetric =
			MetricHelper.formatMetricName(CLIENT_REQUEST_RETRY_COUNTER, getTags(rpcCallable, success));
		// The counter grows by the retry count, e.g. by 2 after two retries and by 0 for a
		// first-try success.
		addOrGetCounter(retryCounterMetric).inc(retryCount);

		String histogramMetric =
			MetricHelper.formatMetricName(CLIENT_REQUEST_TIME, getTags(rpcCallable, success));
		addOrGetHistogram(histogramMetric).update(cost);
	}

	protected String[] getTags(RpcCallable rpcCallable, boolean success) {
		return new String[] {"requestName", rpcCallable.getRequestName(), "success", success ? "true" : "false"};
	}
}
