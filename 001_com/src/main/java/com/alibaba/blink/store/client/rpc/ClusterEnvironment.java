/*
 * Owns the client-side resources shared by all stores of one cluster connection: the master
 * locator, the RPC channel pool, a metric registry, timers, a daemon executor and a default retry
 * policy. It also holds per-store shard locators and request monitors, each created on first use.
 * The constructor builds everything from the configuration, and createRPCCaller hands these shared
 * pieces to a new RpcCaller on each call. A reference count triggers close, which closes every
 * request monitor, waits for their in-flight requests, and then closes the pool, locators, timers
 * and executor.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.rpc.monitor.BlinkStoreRequestMonitor;
import com.alibaba.blink.store.client.rpc.monitor.DefaultRequestMonitor;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.VersionInfo;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.MasterLocator;
import com.alibaba.blink.store.core.rpc.RpcCaller;
import com.alibaba.blink.store.core.rpc.RpcChannelPool;
import com.alibaba.blink.store.core.rpc.RpcChannelPoolImpl;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.util.DefaultTimer;
import com.alibaba.blink.store.core.util.ExponentialBackoffRetryPolicy;
import com.alibaba.blink.store.core.util.RetryPolicy;
import com.alibaba.blink.store.core.util.Timer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.collect.Maps;
import shaded.store.client.com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * Hologres environment.
 */
@InterfaceAudience.Internal
public class ClusterEnvironment implements Environment {

    private static Logger LOG = LoggerFactory.getLogger(ClusterEnvironment.class);

    private final Timer throttleTimer;

    private MasterLocator smLocator;

    private RpcChannelPoolImpl rpcChannelPool;

    private Map<String, ShardLocator> shardLocators;

    private Timer timer;

    private ExecutorService exec;

    private RetryPolicy defaultRetryPolicy;

    private MetricRegistry metricRegistry;

    private RequestMonitor defaultRequestMonitor;

    private Map<String, RequestMonitor> requestMonitors = Maps.newConcurrentMap();

    private Configuration conf;

    private Runnable shutdownCleaner;

    private AtomicInteger refCount = new AtomicInteger(0);

    public ClusterEnvironment(Configuration conf, Runnable shutdownCleaner) throws Exception {
        LOG.info("BLINK-STORE-VERSION [{}], revision {} build at {} by {}",
                VersionInfo.getVersion(), VersionInfo.getRevision(),
                VersionInfo.getDate(), VersionInfo.getUser());

        this.conf = conf;
        this.shutdownCleaner = shutdownCleaner;

        // The locator receives this environment before the channel pool exists;
        // HoloStoreMasterLocator only stores it here and reaches the pool on its first lookup.
        smLocator = createStoreMasterLocator(conf);
        metricRegistry = Environment.getMetricRegistry(conf);
        rpcChannelPool = new RpcChannelPoolImpl(conf, metricRegistry);
        defaultRequestMonitor = new DefaultRequestMonitor(
            metricRegistry, conf.getBoolean("store.client.metric.report.detail", true));
        timer = createTimer(conf);
        exec = createThreadPool(
                "blink-store-client-exec-pool-%d",
                conf.getInteger("store.client.thread.pool.size", 5));
        shardLocators = Maps.newConcurrentMap();

        defaultRetryPolicy = new ExponentialBackoffRetryPolicy(
                conf.getInteger("store.client.pause", 100),
                conf.getInteger("store.client.max.pause", 500));

        // The throttle timer has three cases: throttling off leaves it null, use.normal.exec
        // shares the main timer, and otherwise a separate DefaultTimer is made.
        boolean throttleThreadPoolEnable = conf.getBoolean("store.client.throttle.enable", true);
        if (!throttleThreadPoolEnable) {
            throttleTimer = null;
        } else if (conf.getBoolean("store.client.throttle.thread.use.normal.exec", false)) {
            throttleTimer = timer;
        } else {
            throttleTimer = createTimer(conf);
        }
    }

    /**
     * A subclass may override this; it runs inside the constructor, before the fields assigned
     * after it are set.
     */
    protected MasterLocator createStoreMasterLocator(Configuration conf) throws Exception {
        return new HoloStoreMasterLocator(conf, this);
    }

    /**
     * Threads are named from the format, for example blink-store-client-exec-pool-0, and are
     * daemons, so they do not keep the JVM alive.
     */
    private ExecutorService createThreadPool(String poolName, int poolSize) {
        return Executors.newFixedThreadPool(poolSize,
            new ThreadFactoryBuilder().setNameFormat(poolName).setDaemon(true).build()
        );
    }

    @Override
    public Timer getTimer() {
        return timer;
    }

    @Override
    public RpcCaller createRPCCaller() {
        return createRPCCaller(null);
    }

    @Override
    public RpcCaller createRPCCaller(String storeName) {
        // Each call builds a new RpcCaller. A null store uses the shared default monitor, while a
        // named store gets its own monitor, created once and kept in requestMonitors for later
        // calls and for close.
        return new RpcCaller(conf.getInteger("store.rpc.retry", 5),
                conf.getInteger("store.rpc.start.error.count", 2),
                conf.getInteger("store.rpc.print.request.every.n.failure", 100),
                conf.getInteger("store.rpc.timeout", 60000),
                rpcChannelPool,
                exec,
                timer,
                storeName == null ? defaultRequestMonitor :
                    requestMonitors.computeIfAbsent(storeName,
                            store -> new BlinkStoreRequestMonitor(conf, metricRegistry, storeName, throttleTimer)),
                conf.getBoolean("store.client.channel.infinite.retry", true));
    }

    @Override
    public RpcChannelPool getRpcChannelPool() {
        return rpcChannelPool;
    }

    private Timer createTimer(Configuration conf) {
        // The configuration is ignored and each call returns a new DefaultTimer, so in the
        // separate case the throttle timer is a distinct object from timer.
        return new DefaultTimer();
    }

    @Override
    public MasterLocator getMasterLocator() {
        return smLocator;
    }

    @Override
    public ShardLocator getShardLocator(String storeName) {
        // A locator is created once per store name; each gets its own pool of 5 daemon threads
        // named after the store and an SMProxyService for that store.
        return shardLocators.computeIfAbsent(storeName, new Function<String, ShardLocator>() {
            @Override
            public ShardLocator apply(String s) {
                ExecutorService locationExec = createThreadPool(
                        "blink-store-client-location-exec-pool-" + s + "-%d",
                        5
                );
                return new ShardLocator(storeName, locationExec,
                        new SMProxyService(ClusterEnvironment.this, storeName), timer, conf);
            }
        });
    }

    @Override
    public ExecutorService getExec() {
        return exec;
    }

    @Override
    public Configuration getConf() {
        return conf;
    }

    @Override
    public RetryPolicy getDefaultRetryPolicy() {
        return defaultRetryPolicy;
    }

    @Override
    public RequestMonitor getRequestMonitor(String storeName) {
        // Returns null for a store whose monitor has not yet been made by createRPCCaller, and
        // never returns the default monitor.
        return requestMonitors.get(storeName);
    }

    @Override
    public void incrCount() {
        refCount.incrementAndGet();
    }

    @Override
    public void decrCount() {
        // close runs whenever a decrement leaves the count at zero or below, so each user needs
        // one incrCount before its matching decrCount.
        if (refCount.decrementAndGet() <= 0) {
            close();
        }
    }

    private boolean isZeroReference() {
        return refCount.get() <= 0;
    }

    private void waitRequestToFinish(String name, RequestMonitor requestMonitor) {
        while (requestMonitor.getWorkingRequestCount() > 0) {
            LOG.info("{} RequestMonitor waiting {} requests to finish", name,
                    requestMonitor.getWorkingRequestCount());
            try {
                // An interrupt is logged and the loop keeps polling every 10 ms, so this returns
                // only once the working count reaches 0; the monitor's metrics are removed after
                // that.
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                LOG.error(e.getMessage(), e);
            }
        }
        requestMonitor.getMetricRegistry().removeAllMetric();
    }

    @Override
    public void close() {
        LOG.info("shutting down...");
        // All monitors are closed first and waited on next, so in-flight requests finish before
        // the channel pool their callers were given is closed.
        shutdownCleaner.run();
        defaultRequestMonitor.close();
        for (RequestMonitor requestMonitor : requestMonitors.values()) {
            requestMonitor.close();
        }
        waitRequestToFinish("default", defaultRequestMonitor);
        for (RequestMonitor requestMonitor : requestMonitors.values()) {
            waitRequestToFinish("BlinkStore", requestMonitor);
        }

        rpcChannelPool.close();
        smLocator.close();
        for (ShardLocator shardLocator : shardLocators.values()) {
            shardLocator.close();
        }
        timer.stop();
        // throttleTimer is null when throttling is disabled
        if (throttleTimer != null && !throttleTimer.equals(timer)) {
            throttleTimer.stop();
        }
        // shutdownNow interrupts tasks still running on the executor and drops the queued ones.
        exec.shutdownNow();
        LOG.info("shutdown successfully");
    }
}
