/*
 * Adapts a table FunctionContext to the RuntimeContext interface so code written against
 * RuntimeContext can run inside a table function. Only the metric group, parallelism, subtask
 * index, the int, long and double counters and the histogram are passed through to the wrapped
 * context; every other method throws UnsupportedOperationException. Callers must stay within that
 * subset: keyed state, broadcast variables, the distributed cache, execution config, class loader
 * and named or pre-aggregated accumulators all fail at call time rather than returning defaults.
 */
package com.alibaba.blink.streaming.connectors.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.accumulators.Accumulator;
import org.apache.flink.api.common.accumulators.DoubleCounter;
import org.apache.flink.api.common.accumulators.Histogram;
import org.apache.flink.api.common.accumulators.IntCounter;
import org.apache.flink.api.common.accumulators.LongCounter;
import org.apache.flink.api.common.cache.DistributedCache;
import org.apache.flink.api.common.functions.BroadcastVariableInitializer;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.state.AggregatingState;
import org.apache.flink.api.common.state.AggregatingStateDescriptor;
import org.apache.flink.api.common.state.FoldingState;
import org.apache.flink.api.common.state.FoldingStateDescriptor;
import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.state.MapState;
import org.apache.flink.api.common.state.MapStateDescriptor;
import org.apache.flink.api.common.state.ReducingState;
import org.apache.flink.api.common.state.ReducingStateDescriptor;
import org.apache.flink.api.common.state.SortedMapState;
import org.apache.flink.api.common.state.SortedMapStateDescriptor;
import org.apache.flink.api.common.state.ValueState;
import org.apache.flink.api.common.state.ValueStateDescriptor;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.table.functions.FunctionContext;

public class RuntimeContextWrapper implements RuntimeContext {

	/**
	 * The wrapped context; every supported method reads from it and nothing is cached here.
	 */
	private final FunctionContext context;

	public RuntimeContextWrapper(FunctionContext context) {
		this.context = context;
	}

	/**
	 * Throws, as do the max parallelism, attempt number and task-name-with-subtasks lookups below,
	 * so code that builds log or metric names from them fails under this wrapper.
	 */
	public String getTaskName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public MetricGroup getMetricGroup() {
		return context.getMetricGroup();
	}

	/**
	 * Together with getIndexOfThisSubtask, lets a function tell which of the parallel instances it
	 * is, for example index 2 out of 4.
	 */
	@Override
	public int getNumberOfParallelSubtasks() {
		return context.getNumberOfParallelSubtasks();
	}

	public int getMaxNumberOfParallelSubtasks() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getIndexOfThisSubtask() {
		return context.getIndexOfThisSubtask();
	}

	public int getAttemptNumber() {
		throw new UnsupportedOperationException();
	}

	public String getTaskNameWithSubtasks() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Execution config and user-code class loader are unavailable through this wrapper; any
	 * serializer setup or class lookup that asks for them throws.
	 */
	@Override
	public ExecutionConfig getExecutionConfig() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ClassLoader getUserCodeClassLoader() {
		throw new UnsupportedOperationException();
	}

	/**
	 * All named and pre-aggregated accumulator operations throw; only the typed counters and the
	 * histogram further down work.
	 */
	public <V, A extends Serializable> void addAccumulator(String name, Accumulator<V, A> accumulator) {
		throw new UnsupportedOperationException();
	}

	public <V, A extends Serializable> Accumulator<V, A> getAccumulator(String name) {
		throw new UnsupportedOperationException();
	}

	public Map<String, Accumulator<?, ?>> getAllAccumulators() {
		throw new UnsupportedOperationException();
	}

	public <V, A extends Serializable> void addPreAggregatedAccumulator(String name, Accumulator<V, A> accumulator) {
		throw new UnsupportedOperationException();
	}

	public <V, A extends Serializable> Accumulator<V, A> getPreAggregatedAccumulator(String name) {
		throw new UnsupportedOperationException();
	}

	public void commitPreAggregatedAccumulator(String name) {
		throw new UnsupportedOperationException();
	}

	public <V, A extends Serializable> CompletableFuture<Accumulator<V, A>> queryPreAggregatedAccumulator(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Counters and the histogram are delegated by name to the wrapped context, so repeated calls
	 * with the same name are resolved there, not here.
	 */
	public IntCounter getIntCounter(String name) {
		return context.getIntCounter(name);
	}

	public LongCounter getLongCounter(String name) {
		return context.getLongCounter(name);
	}

	public DoubleCounter getDoubleCounter(String name) {
		return context.getDoubleCounter(name);
	}

	public Histogram getHistogram(String name) {
		return context.getHistogram(name);
	}

	/**
	 * Broadcast variables and the distributed cache are unavailable; even hasBroadcastVariable
	 * throws rather than answering false.
	 */
	public boolean hasBroadcastVariable(String name) {
		throw new UnsupportedOperationException();
	}

	public <RT> List<RT> getBroadcastVariable(String name) {
		throw new UnsupportedOperationException();
	}

	public <T, C> C getBroadcastVariableWithInitializer(
			String name, BroadcastVariableInitializer<T, C> broadcastVariableInitializer) {
		throw new UnsupportedOperationException();
	}

	public DistributedCache getDistributedCache() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every keyed state accessor throws, so a function using this wrapper cannot keep value, list,
	 * reducing, aggregating, folding, map or sorted map state through it.
	 */
	public <T> ValueState<T> getState(ValueStateDescriptor<T> valueStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <T> ListState<T> getListState(ListStateDescriptor<T> listStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <T> ReducingState<T> getReducingState(ReducingStateDescriptor<T> reducingStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <IN, ACC, OUT> AggregatingState<IN, OUT> getAggregatingState(
			AggregatingStateDescriptor<IN, ACC, OUT> aggregatingStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <T, ACC> FoldingState<T, ACC> getFoldingState(FoldingStateDescriptor<T, ACC> foldingStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <UK, UV> MapState<UK, UV> getMapState(MapStateDescriptor<UK, UV> mapStateDescriptor) {
		throw new UnsupportedOperationException();
	}

	public <UK, UV> SortedMapState<UK, UV> getSortedMapState(SortedMapStateDescriptor<UK, UV> sortedMapStateDescriptor) {
		throw new UnsupportedOperationException();
	}
}
