/*
 * Stand-in for the stream engine's org.apache.flink.table.functions.FunctionContext: what a table
 * function sees of the task it runs in.
 */
package org.apache.flink.table.functions;

import org.apache.flink.api.common.accumulators.DoubleCounter;
import org.apache.flink.api.common.accumulators.Histogram;
import org.apache.flink.api.common.accumulators.IntCounter;
import org.apache.flink.api.common.accumulators.LongCounter;
import org.apache.flink.metrics.MetricGroup;

/**
 * Context of a table function: its metric group, the parallelism and index of its subtask, and
 * named accumulators.
 */
public interface FunctionContext {

	MetricGroup getMetricGroup();

	int getNumberOfParallelSubtasks();

	int getIndexOfThisSubtask();

	IntCounter getIntCounter(String name);

	LongCounter getLongCounter(String name);

	DoubleCounter getDoubleCounter(String name);

	Histogram getHistogram(String name);
}
