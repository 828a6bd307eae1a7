package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A metric that counts up.
 */
@InterfaceAudience.Public
public interface Counter {

	void inc();

	/**
	 * Adds n in one step rather than n calls to inc().
	 */
	void inc(long n);
}
