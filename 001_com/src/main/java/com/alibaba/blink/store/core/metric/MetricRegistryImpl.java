/*
 * Keeps metrics in one concurrent map keyed by name. Gauges and histograms replace any earlier
 * entry with the same name, while counters are created once and then shared.
 */
package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * The default registry: keeps the metrics in memory, reported nowhere.
 */
@InterfaceAudience.Internal
public class MetricRegistryImpl implements MetricRegistry {

	private final Map<String, Object> metrics = new ConcurrentHashMap<>();

	@Override
	public Gauge gauge(String name, Gauge gauge) {
		// A put replaces any metric already stored under this name.
		metrics.put(name, gauge);
		return gauge;
	}

	@Override
	public Counter counter(String name) {
		// computeIfAbsent returns the counter already stored for this name; if the name holds a
		// gauge or histogram, the cast throws ClassCastException.
		return (Counter) metrics.computeIfAbsent(name, n -> new Counter() {
			// A LongAdder lets many threads increment the counter without contention.
			private final LongAdder count = new LongAdder();

			@Override
			public void inc() {
				count.increment();
			}

			@Override
			public void inc(long n) {
				count.add(n);
			}
		});
	}

	@Override
	public Histogram histogram(String name, Histogram histogram) {
		metrics.put(name, histogram);
		return histogram;
	}

	@Override
	public void removeAllMetric() {
		metrics.clear();
	}
}
