package com.alibaba.blink.connectors.hologres.table.metrics;

import com.alibaba.blink.store.core.metric.Counter;
import com.alibaba.blink.store.core.metric.Gauge;
import com.alibaba.blink.store.core.metric.Histogram;
import com.alibaba.blink.store.core.metric.MetricRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.runtime.metrics.DescriptiveStatisticsHistogram;

/**
 * The store client's metric registry on a Flink task's metric group: each store metric is
 * registered in the group under its name. Flink keeps registered metrics until the task ends, so
 * removeAllMetric only forgets them here.
 */
public class BlinkMetricRegistryImpl implements MetricRegistry {

	private final MetricGroup metricGroup;
	/**
	 * Only counters are cached, so repeated counter(name) calls share one wrapper and register
	 * once; gauge and histogram register again on every call.
	 */
	private final Map<String, Counter> counters = new ConcurrentHashMap<>();

	public BlinkMetricRegistryImpl(MetricGroup metricGroup) {
		this.metricGroup = metricGroup;
	}

	@Override
	public Gauge gauge(String name, Gauge gauge) {
		// The store gauge is read each time Flink reports the metric.
		metricGroup.gauge(name, (org.apache.flink.metrics.Gauge<Object>) gauge::getValue);
		return gauge;
	}

	@Override
	public Counter counter(String name) {
		// computeIfAbsent keeps concurrent first calls for a name from registering two Flink
		// counters.
		return counters.computeIfAbsent(name, n -> {
			org.apache.flink.metrics.Counter counter = metricGroup.counter(n);
			return new Counter() {
				@Override
				public void inc() {
					counter.inc();
				}

				@Override
				public void inc(long count) {
					counter.inc(count);
				}
			};
		});
	}

	/**
	 * The values given to the store histogram are also kept by a Flink histogram of the name.
	 */
	@Override
	public Histogram histogram(String name, Histogram histogram) {
		// The Flink histogram keeps a window of the latest 1000 values for its statistics.
		org.apache.flink.metrics.Histogram flinkHistogram = metricGroup.histogram(name, new DescriptiveStatisticsHistogram(1000));
		return value -> {
			histogram.update(value);
			flinkHistogram.update(value);
		};
	}

	@Override
	public void removeAllMetric() {
		// A later counter(name) registers the name with the group again.
		counters.clear();
	}
}
