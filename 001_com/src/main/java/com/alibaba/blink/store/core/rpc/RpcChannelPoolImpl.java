/*
 * Caches one reference-counted channel per server, all opened by a single EasyRPCClient, with a
 * per-server lock object that serializes creation, replacement and eviction. getRpcChannel reuses
 * an active cached channel or opens a new one (to the proxy when one is set), counts the borrow
 * and wraps it for ActorLocation targets. releaseConnection lowers the count. A timer runs idle
 * eviction periodically and closes replaced channels after a delay if they are still referenced.
 * close marks the pool shut down, closes every channel and stops the client and timer.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.ActorLocation;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.util.MetricHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCClient;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class RpcChannelPoolImpl implements RpcChannelPool{

    private static Logger LOG = LoggerFactory
            .getLogger(RpcChannelPoolImpl.class);
    /**
     * Lock objects are added lazily and only removed by close.
     */
    private final Map<ServerName, Object> channelLocks = Maps.newConcurrentMap();
    private final Map<ServerName, ReferenceCountingChannel> channelInstances = Maps.newConcurrentMap();
    private final AtomicBoolean isShutdown = new AtomicBoolean(false);
    private final int channelThreadNum;
    /**
     * A single java.util.Timer thread runs both eviction passes and delayed closes.
     */
    private final Timer timer = new Timer();
    private final long evictionIdleChannelMs;
    private MetricRegistry metricRegistry;
    private static final String RPC_CHANNEL_COUNT = "rpc.channel.count";
    /**
     * Used only as the wait before closing a replaced channel that still has references.
     */
    private final int rpcTimeoutMs;
    /**
     * Volatile because it is set and read without holding any lock.
     */
    private volatile ServerName proxyServer;
    private EasyRPCClient client;

    public RpcChannelPoolImpl(Configuration conf, MetricRegistry metricRegistry){
        this.client = new EasyRPCClient();
        client.start();
        this.channelThreadNum = conf.getInteger(RpcConstants.STORE_RPC_CHANNEL_THREADNUM_KEY, RpcConstants.DEFAULT_STORE_RPC_CHANNEL_THREADNUM);
        this.evictionIdleChannelMs = conf.getLong(RpcConstants.STORE_EVICTION_IDLECHANNEL_TIME_MILLIS, RpcConstants.DEFAULT_STORE_EVICTION_IDLECHANNEL_TIME_MILLIS);
        long evictionBetweenRunMs = conf.getLong(RpcConstants.STORE_TIME_BETWEEN_EVICTION_RUNS_MILLIS, RpcConstants.DEFAULT_STORE_TIME_BETWEEN_EVICTION_RUNS_MILLIS);
        this.rpcTimeoutMs = conf.getInteger(RpcConstants.STORE_RPC_TIMEOUT_KEY, RpcConstants.DEFAULT_STORE_RPC_TIMEOUT);
        this.metricRegistry = metricRegistry;
        // The first eviction runs at once, then every evictionBetweenRunMs (the default 1200000 ms
        // is 20 minutes).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                evictIdleChannel();
            }
        }, 0, evictionBetweenRunMs);
        this.metricRegistry.gauge(MetricHelper.formatMetricName(
            RPC_CHANNEL_COUNT), this::reportChannnelSize);
    }

    private void evictIdleChannel() {
        // The instance is read again under the server's lock because getRpcChannel may have
        // replaced it in the meantime.
        for (ServerName sn : channelInstances.keySet()) {
            Object lock = channelLocks.get(sn);
            if (lock == null) {
                continue;
            }
            synchronized (lock) {
                ReferenceCountingChannel instance = channelInstances.get(sn);
                if (null != instance && instance.checkIdleChannel()) {
                    LOG.info("remove idle channel: {}", sn.toString());
                    channelInstances.remove(sn);
                    closeChannelInstances(instance);
                }
            }
        }
    }

    public int reportChannnelSize() {
       return channelInstances.size();
    }

    @Override
    public EasyRPCChannel getRpcChannel(ServerName sn) throws IOException{

        // Quick check before any lock is created.
        if (isShutdown.get()) {
            throw new IOException(
                "RpcChannelPool is shutting down, abort get channel to server: "
                    + sn);
        }
        // putIfAbsent makes racing threads share one lock object for the server.
        if (null == channelLocks.get(sn)) {
            channelLocks.putIfAbsent(sn, new Object());
        }
        synchronized (channelLocks.get(sn)) {
            ReferenceCountingChannel instance = channelInstances.get(sn);
            // A cached channel is reused only while its underlying channel is active; otherwise it
            // is replaced.
            if (null == instance || !instance.getChannel().getChannel().isActive()) {
                // Checked again under the lock, since close may have run while this thread waited.
                if (isShutdown.get()) {
                    throw new IOException(
                        "RpcChannelPool is shutting down, abort create channel into server: "
                            + sn);
                }
                // The stale instance may still be held by borrowers, so its close may be deferred.
                if (instance != null) {
                    channelInstances.remove(sn);
                    delayCloseChannelInstances(instance);
                }
                try{
                    EasyRPCChannel channel;
                    // Proxy connections get twice the thread count, for example 20 with the
                    // default of 10.
                    if(getProxyServer() != null){
                        channel = client.openChannel(
                            new InetSocketAddress(proxyServer.getHostname(), proxyServer.getPort()),
                            channelThreadNum * 2);
                    }else {
                        channel = client.openChannel(
                            new InetSocketAddress(sn.getHostname(), sn.getPort()), channelThreadNum);
                    }
                    // A null channel is reported as no route, and that exception is rethrown
                    // unchanged below.
                    if (channel == null) {
                        throw new NoRouteToHostException("failed to create channel into server: "
                            + sn);
                    }
                    instance = new ReferenceCountingChannel(sn, channel,
                        evictionIdleChannelMs);
                } catch (NoRouteToHostException e) {
                    LOG.error("getRpcChannel {} from pool failed", sn.toString());
                    throw e;
                } catch (Exception e) {
                    LOG.error("getRpcChannel {} from pool other failed", sn.toString());
                    throw new IOException(e);
                }
                channelInstances.put(sn, instance);
            }
            // Each successful return counts as a borrow that must be matched by releaseConnection.
            instance.incrCount();
            if (sn instanceof ActorLocation) {
                if (proxyServer != null) {
                    return new RpcProxyChannel((ActorLocation) sn, instance.getChannel());
                }
                return new ActorChannel((ActorLocation) sn, instance.getChannel());
            } else {
                return instance.getChannel();
            }
        }
    }

    @Override
    public void releaseConnection(ServerName sn, EasyRPCChannel channel) {
        if (null == sn || null == channel) {
            LOG.warn("releaseConnection failed, sn or channel is null");
            return;
        }
        ReferenceCountingChannel instance = channelInstances.get(sn);
        // If the cached instance is gone or has been replaced, the returned channel is closed
        // directly instead of being counted down.
        if (null == instance || instance.getChannel().getChannel() != channel.getChannel()) {
            LOG.warn("releaseConnection {} channel is null", sn.toString());
            channel.getChannel().close();
            return;
        }
        instance.decrCount();
    }

    @Override
    public void close() {
        LOG.warn("RpcChannelPool is shutting down");
        // Set before channels are closed so concurrent getRpcChannel calls fail instead of opening
        // new ones.
        isShutdown.set(true);
        for (ReferenceCountingChannel referenceCountingChannel : channelInstances
                .values()) {
            referenceCountingChannel.decrCount();
            referenceCountingChannel.getChannel().getChannel().close();
        }
        channelInstances.clear();
        // client.stop runs on its own thread, so close does not wait for it.
        new Thread(() -> client.stop()).start();
        timer.cancel();
        channelLocks.clear();
        LOG.warn("RpcChannelPool shutdown successfully");
    }

    @Override public ServerName getProxyServer() {
       return proxyServer;
    }

    @Override public void setProxyServer(ServerName proxyServer) {
        this.proxyServer = proxyServer;
    }

    private void delayCloseChannelInstances(
        final ReferenceCountingChannel instance) {
        if (null == instance) {
            return;
        }
        // An unreferenced channel closes now; otherwise it closes after rpcTimeoutMs whatever its
        // count is by then, giving calls in flight about one RPC timeout to finish.
        if (instance.isZeroReference()) {
            closeChannelInstances(instance);
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                closeChannelInstances(instance);
            }
        }, rpcTimeoutMs);
    }

    /**
     * Errors are logged, not thrown: an exception escaping a TimerTask would stop the
     * java.util.Timer thread.
     */
    private void closeChannelInstances(
        final ReferenceCountingChannel instance) {
        if (null != instance) {
            try {
                instance.getChannel().getChannel().close();
                LOG.info("close channel instances sn={}", instance.getSn());
            } catch (Throwable throwable) {
                LOG.error("close channel instance error sn={} errorMsg={}",
                    instance.getSn(), throwable.getMessage());
            }

        }
    }

}
