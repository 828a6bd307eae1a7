package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A metric that keeps the distribution of the values it is given.
 */
@InterfaceAudience.Public
public interface Histogram {

	/**
	 * Records one sample into the kept distribution.
	 */
	void update(long value);
}
