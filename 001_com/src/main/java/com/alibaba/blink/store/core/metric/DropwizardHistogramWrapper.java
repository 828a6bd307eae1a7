/*
 * Records values into a Dropwizard histogram. Nothing in this class reads the recorded
 * distribution back out.
 */
package com.alibaba.blink.store.core.metric;

import com.alibaba.blink.store.core.InterfaceAudience;

import com.codahale.metrics.ExponentiallyDecayingReservoir;

/**
 * A {@link Histogram} kept by a Dropwizard histogram.
 */
@InterfaceAudience.Internal
public class DropwizardHistogramWrapper implements Histogram {

	/**
	 * The exponentially decaying reservoir gives more weight to recent samples than to older ones.
	 */
	private final com.codahale.metrics.Histogram histogram =
		new com.codahale.metrics.Histogram(new ExponentiallyDecayingReservoir());

	@Override
	public void update(long value) {
		histogram.update(value);
	}
}
