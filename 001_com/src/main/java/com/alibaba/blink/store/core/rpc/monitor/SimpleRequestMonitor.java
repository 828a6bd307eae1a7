/*
 * Counts in-flight requests with an atomic counter and caches counters and histograms by name in
 * concurrent maps backed by a shared MetricRegistry. It never limits requests, and close only
 * raises a flag that isShutdown reports.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.metric.Counter;
import com.alibaba.blink.store.core.metric.DropwizardHistogramWrapper;
import com.alibaba.blink.store.core.metric.Histogram;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.RpcCallable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;

import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class SimpleRequestMonitor implements RequestMonitor {
    private AtomicBoolean isShutdown = new AtomicBoolean(false);

    private MetricRegistry metricRegistry;
    private Map<String, Counter> requestCounters = Maps.newConcurrentMap();
    private Map<String, Histogram> requestHistograms = Maps.newConcurrentMap();

    /**
     * startRequest raises it and finishRequest lowers it; a finish without a matching start takes
     * it below zero.
     */
    private AtomicInteger workingRequestCount = new AtomicInteger();

    public SimpleRequestMonitor(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    @Override
    public MetricRegistry getMetricRegistry() {
        return this.metricRegistry;
    }

    @Override
    public Counter addOrGetCounter(String name) {
        // computeIfAbsent registers each name with the registry once per monitor; later calls
        // return the cached counter.
        return requestCounters.computeIfAbsent(name, this.metricRegistry::counter);
    }

    @Override
    public Histogram addOrGetHistogram(String name) {
        return requestHistograms.computeIfAbsent(name,
            new Function<String, Histogram>() {
                @Override
                public Histogram apply(String s) {
                    // Each new histogram is backed by its own DropwizardHistogramWrapper.
                    return metricRegistry.histogram(s, new DropwizardHistogramWrapper());
                }
            });
    }

    @Override
    public void startRequest() {
        this.incrRequestCount();
    }

    @Override
    public void finishRequest(RpcCallable rpcCallable, boolean success, long costMs, int retryCount) {
        // Only the in-flight count changes; success, cost and retry count are not recorded here.
        this.decrRequestCount();
    }

    public void incrRequestCount() {
        this.workingRequestCount.incrementAndGet();
    }

    public void decrRequestCount() {
        this.workingRequestCount.decrementAndGet();
    }

    public boolean exceedsMaxRequestAllowed() {
        // Always false, so waitForRequestSlot returns at once.
        return false;
    }

    @Override
    public int getWorkingRequestCount() {
        return this.workingRequestCount.get();
    }

    public void waitForRequestSlot() {
        while (this.exceedsMaxRequestAllowed()) {
            // Parks for 1000 * 1000 ns, i.e. 1 ms, between checks.
            LockSupport.parkNanos(1000 * 1000); // 1ms
        }
    }

    public boolean isShutdown() {
        return this.isShutdown.get();
    }

    public void close() {
        // Nothing is released; the metric registry is left as it was.
        this.isShutdown.set(true);
    }
}
