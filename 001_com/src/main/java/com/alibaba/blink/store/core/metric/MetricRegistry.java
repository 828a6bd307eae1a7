package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Where the store client registers its metrics, by name.
 */
@InterfaceAudience.Public
public interface MetricRegistry {

	Gauge gauge(String name, Gauge gauge);

	/**
	 * The counter registered under the name, created on first use.
	 */
	Counter counter(String name);

	Histogram histogram(String name, Histogram histogram);

	/**
	 * Drops every metric; names registered afterwards start anew.
	 */
	void removeAllMetric();
}
