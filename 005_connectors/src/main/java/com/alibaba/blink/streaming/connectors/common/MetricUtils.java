package com.alibaba.blink.streaming.connectors.common;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.metrics.Meter;
import org.apache.flink.metrics.MeterView;
import org.apache.flink.metrics.SimpleCounter;

/**
 * Registers the metrics the connectors share.
 */
public class MetricUtils {

	/**
	 * The rate of records into a sink, per second over a minute: "sinkInTps" on the task's group.
	 */
	public static Meter registerSinkInTps(RuntimeContext context) {
		// The meter counts with its own SimpleCounter; each markEvent on the returned meter adds
		// to it.
		return context.getMetricGroup().meter("sinkInTps", new MeterView(new SimpleCounter(), 60));
	}
}
