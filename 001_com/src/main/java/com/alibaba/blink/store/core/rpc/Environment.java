package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.metric.MetricRegistryImpl;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.util.RetryPolicy;
import com.alibaba.blink.store.core.util.Timer;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Blink Store environment.
 * The environment will manager pools of connections.
 */
@InterfaceAudience.Internal
public interface Environment extends Closeable {

	/**
	 * A metric registry placed in the configuration under this key wins. Otherwise a new
	 * MetricRegistryImpl is built; it is created even when unused, since it is the default
	 * argument.
	 */
	static MetricRegistry getMetricRegistry(final Configuration conf) throws IOException {
		return (MetricRegistry) conf.getObject(RpcConstants.STORE_CLIENT_METRIC_IMPL_INSTANCE, new MetricRegistryImpl());
	}

	/**
	 * Retrieve Timer.
	 *
	 * @return Timer for current environment
	 */
	Timer getTimer();

	/**
	 * Create a new RpcCaller instance. Will also start up some default threads
	 * to do network operations.
	 * <p>
	 * The RpcCaller instance is expected to be a long live instance
	 *
	 * @return a new RpcCaller instance
	 */
	RpcCaller createRPCCaller();

	/**
	 * Create a new RpcCaller instance. Will also start up some default threads
	 * to do network operations. The thread pool used by callers is expected to
	 * be named by threadPoolName.
	 * <p>
	 * The RpcCaller instance is expected to be a long live instance
	 *
	 * @param threadPoolName thread pool name
	 * @return a new RpcCaller instance
	 */
	RpcCaller createRPCCaller(String threadPoolName);

	/**
	 * Retrieve Master locator related to this Environment
	 *
	 * @return Master locator related to this Environment
	 */
	MasterLocator getMasterLocator();

	/**
	 * Retrieve ShardServer locator related to this Environment
	 *
	 * @param tableName table name
	 * @return ShardServer locator related to this Environment
	 */
	ShardAssignLocator getShardLocator(String tableName);

	ExecutorService getExec();

	Configuration getConf();

	/**
	 * Retry policy applied when a callable supplies none of its own.
	 */
	RetryPolicy getDefaultRetryPolicy();

	@InterfaceAudience.VisibleForTesting
	RequestMonitor getRequestMonitor(String name);

	/**
	 * Increments the usage count of this environment; each call should be paired with decrCount.
	 */
	void incrCount();

	void decrCount();

	/**
	 * Narrows Closeable.close so it throws no IOException.
	 */
	@Override
	void close();


	/**
	 * Pool for managing EasyRPC channels.
	 *
	 * @return rpc channel pool
	 */
	RpcChannelPool getRpcChannelPool();
}
