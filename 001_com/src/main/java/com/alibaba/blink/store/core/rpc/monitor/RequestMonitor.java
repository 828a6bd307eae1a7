/*
 * Tracks in-flight requests and their metrics. startRequest and finishRequest bracket each
 * request, and finishRequest also receives success, cost in ms and retry count. Counters and
 * histograms are created on demand by name. Callers can wait for a free request slot and close the
 * monitor.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.metric.Counter;
import com.alibaba.blink.store.core.metric.Histogram;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.RpcCallable;

@InterfaceAudience.Internal
public interface RequestMonitor extends AutoCloseable {

    MetricRegistry getMetricRegistry();

    Counter addOrGetCounter(String name);

    Histogram addOrGetHistogram(String name);

    void startRequest();

    void finishRequest(RpcCallable rpcCallable, boolean success, long costMs, int retryCount);

    void incrRequestCount();

    void decrRequestCount();

    boolean exceedsMaxRequestAllowed();

    int getWorkingRequestCount();

    void waitForRequestSlot();

    boolean isShutdown();

    void close();
}
