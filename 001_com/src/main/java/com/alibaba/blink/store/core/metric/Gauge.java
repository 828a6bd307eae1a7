package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A metric whose value is read when reported.
 */
@InterfaceAudience.Public
public interface Gauge {

	/**
	 * The registry keeps the gauge, not a value, so this runs at each read.
	 */
	Object getValue();
}
