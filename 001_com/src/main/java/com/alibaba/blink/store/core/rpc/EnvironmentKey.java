/*
 * Builds a cache key from the configuration values of the keys that a subclass names. Two keys are
 * equal only when they have the same class and the same values in the same order, so equal keys
 * share an environment. Names are read again from getEnvironmentProperties in toString, so a
 * subclass must return the same array every time.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;

import java.util.Arrays;

/**
 * Key of the environment cache: configurations with equal values of
 * {@link #getEnvironmentProperties()} share one environment.
 */
@InterfaceAudience.Internal
public abstract class EnvironmentKey {

	private final String[] properties;

	public EnvironmentKey(Configuration conf) {
		// This abstract call runs before the subclass's own fields are initialized, so the
		// subclass must not depend on them here.
		String[] names = getEnvironmentProperties();
		properties = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// A key that is not set is stored as null, and Arrays.equals treats two nulls as
			// equal.
			properties[i] = conf.getString(names[i], null);
		}
	}

	/**
	 * The keys whose values tell environments apart. Called from the constructor.
	 */
	protected abstract String[] getEnvironmentProperties();

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing classes keeps keys of different subclasses apart, even when their values
		// match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return Arrays.equals(properties, ((EnvironmentKey) o).properties);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(properties);
	}

	@Override
	public String toString() {
		String[] names = getEnvironmentProperties();
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
		for (int i = 0; i < names.length; i++) {
			// Each name is paired with the value at the same index, for example "KeyClass{a=1,
			// b=null}".
			sb.append(i == 0 ? "" : ", ").append(names[i]).append('=').append(properties[i]);
		}
		return sb.append('}').toString();
	}
}
