package com.alibaba.blink.streaming.connectors.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.flink.api.common.accumulators.DoubleCounter;
import org.apache.flink.api.common.accumulators.Histogram;
import org.apache.flink.api.common.accumulators.IntCounter;
import org.apache.flink.api.common.accumulators.LongCounter;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.table.functions.FunctionContext;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class RuntimeContextWrapperTest {

	@Test
	public void forwardsToTheFunctionContext() {
		MetricGroup metrics = new UnregisteredMetricsGroup();
		Map<String, Object> accumulators = new HashMap<>();
		FunctionContext context = new FunctionContext() {
			public MetricGroup getMetricGroup() {
				return metrics;
			}

			public int getNumberOfParallelSubtasks() {
				return 4;
			}

			public int getIndexOfThisSubtask() {
				return 2;
			}

			public IntCounter getIntCounter(String name) {
				return (IntCounter) accumulators.computeIfAbsent(name, n -> new IntCounter());
			}

			public LongCounter getLongCounter(String name) {
				return (LongCounter) accumulators.computeIfAbsent(name, n -> new LongCounter());
			}

			public DoubleCounter getDoubleCounter(String name) {
				return (DoubleCounter) accumulators.computeIfAbsent(name, n -> new DoubleCounter());
			}

			public Histogram getHistogram(String name) {
				return (Histogram) accumulators.computeIfAbsent(name, n -> new Histogram());
			}
		};
		RuntimeContextWrapper wrapper = new RuntimeContextWrapper(context);
		assertSame(metrics, wrapper.getMetricGroup());
		assertEquals(4, wrapper.getNumberOfParallelSubtasks());
		assertEquals(2, wrapper.getIndexOfThisSubtask());
		wrapper.getLongCounter("rows").add(3L);
		assertEquals(3L, (long) context.getLongCounter("rows").getLocalValue());
		assertSame(accumulators.get("rows"), wrapper.getLongCounter("rows"));
		try {
			wrapper.getExecutionConfig();
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
