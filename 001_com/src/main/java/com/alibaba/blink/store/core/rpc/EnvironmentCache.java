package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Maps;

/**
 * Environment instances cache. Only one Environment instance is to be
 * instantiated for a given {@link EnvironmentKey}.
 */
@InterfaceAudience.Internal
public class EnvironmentCache {

	/**
	 * Holds at most one environment per key, so key classes must implement equals and hashCode.
	 * All compound updates synchronize on this map.
	 */
	@InterfaceAudience.VisibleForTesting
	public static final Map<EnvironmentKey, Environment> ENVIRONMENT_INSTANCES =
		Maps.newConcurrentMap();

	private static Logger LOG = LoggerFactory.getLogger(EnvironmentCache.class);

	/**
	 * Retrieve a cached Environment that can be used by {@link RpcCaller} instances.
	 * It can be removed with {@link #deleteEnvironment(Configuration, Class)}.
	 * <p>
	 * The EnvironmentKey used is set by <code>store.environment.key.impl
	 * </code> in conf. The Environment implementation to be instantiated is set
	 * by <code>store.environment.impl</code> in conf.
	 *
	 * @param conf configuration
	 * @return a cached Environment instance
	 * @throws java.io.IOException
	 */
	public static Environment getEnvironment(Configuration conf) throws IOException {
		return getEnvironment(conf, null, null);
	}

	/**
	 * Retrieve a cached Environment that can be used by {@link RpcCaller} instances.
	 * If the Environment is not present in the cache then it is created and
	 * then inserted in the cache.
	 * <p>
	 * The EnvironmentKey actual implementation used is set by
	 * <code>store.environment.key.impl</code> in conf. The class set by
	 * <code>store.environment.key.impl</code> needs to implement a
	 * constructor taking {@link Configuration} as a parameter and needs to
	 * overwrite the hashcode() and equals() methods as only {@link
	 * EnvironmentKey} that point to the same object will be cached.</p> <p> The
	 * Environment implementation to be instantiated is set by
	 * <code>store.environment.impl</code> in conf.
	 *
	 * @param conf     configuration
	 * @param defClazz the default value for class of EnvironmentKey
	 * @return a cached Environment that can be for
	 * {@link RpcCaller} instances.
	 * @throws java.io.IOException
	 */
	public static Environment getEnvironment(Configuration conf, Class<?> defClazz,
											 Class<?> environmentImplClass) throws IOException {
		// The key is built outside the lock, so a key class that throws fails here before the
		// cache is touched.
		final EnvironmentKey environmentKey = createEnvironmentKey(conf, defClazz);
		synchronized (ENVIRONMENT_INSTANCES) {
			Environment environment = ENVIRONMENT_INSTANCES.get(environmentKey);
			if (environment == null) {
				String environmentImpl = conf.getString(RpcConstants.STORE_ENVIRONMENT_IMPL, null);
				// The configuration setting overrides the class argument; with neither,
				// checkNotNull throws NullPointerException.
				if (environmentImpl == null && environmentImplClass != null) {
					environmentImpl = environmentImplClass.getCanonicalName();
				}
				Preconditions.checkNotNull(environmentImpl, "store.environment.impl is not set in config");

				Class clazz = null;
				try {
					clazz = Class.forName(environmentImpl);
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}

				// Creation runs under the lock so two threads cannot build two environments for
				// the same key.
				environment = createEnvironment(conf, environmentKey, clazz);
				ENVIRONMENT_INSTANCES.put(environmentKey, environment);
			}
			return environment;
		}
	}

	private static Environment createEnvironment(Configuration conf, final EnvironmentKey environmentKey, Class<?> clazz)
		throws IOException {
		try {
			// Implementations must declare a (Configuration, Runnable) constructor. The Runnable
			// lets a closing environment remove itself from the cache.
			Constructor<?> ctr = clazz.getDeclaredConstructor(Configuration.class, Runnable.class);
			ctr.setAccessible(true);
			return (Environment) ctr.newInstance(conf, new Runnable() {
				@Override
				public void run() {
					ENVIRONMENT_INSTANCES.remove(environmentKey);
				}
			});
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static EnvironmentKey createEnvironmentKey(Configuration conf, Class<?> clazz)
		throws IOException {
		String keyImpl = conf.getString(RpcConstants.STORE_ENVIRONMENT_KEY_IMPL, null);
		if (keyImpl == null && clazz != null) {
			keyImpl = clazz.getCanonicalName();
		}
		Preconditions.checkNotNull(keyImpl, "store.environment.key.impl is not set in config");

		try {
			Class<?> envKeyImpl = Class.forName(keyImpl);
			// Key classes must declare a constructor that takes a Configuration; it may be
			// non-public.
			Constructor<?> envKeyCtr = envKeyImpl.getDeclaredConstructor(Configuration.class);
			envKeyCtr.setAccessible(true);

			return (EnvironmentKey) envKeyCtr.newInstance(conf);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Delete the given Environment
	 *
	 * @param conf     Configuration object.
	 * @param defClazz the default value for class of EnvironmentKey
	 */
	public static void deleteEnvironment(Configuration conf, Class<?> defClazz)
		throws IOException {
		synchronized (ENVIRONMENT_INSTANCES) {
			EnvironmentKey environmentKey = createEnvironmentKey(conf, defClazz);
			Environment environment = ENVIRONMENT_INSTANCES.get(environmentKey);
			if (environment != null) {
				// The entry is removed before close so that no other caller is handed an
				// environment being shut down.
				ENVIRONMENT_INSTANCES.remove(environmentKey);
				environment.close();
			} else {
				// A missing entry is only logged, not thrown; the new Exception records the
				// caller's stack.
				LOG.error("Environment not found in the list, can't delete it (EnvironmentKey key=" +
					environmentKey + "). May be the key was modified?", new Exception());
			}
		}
	}

	public static void clear() {
		synchronized (ENVIRONMENT_INSTANCES) {
			// Closing inside the lock may run the removal hook on this same map, which is a
			// concurrent map.
			for (Environment environment : ENVIRONMENT_INSTANCES.values()) {
				environment.close();
			}
			ENVIRONMENT_INSTANCES.clear();
		}
	}
}
