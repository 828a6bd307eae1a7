package com.alibaba.blink.streaming.connectors.common;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.functions.RichFunction;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.util.Collector;

/**
 * The lookup function the engine calls, on a fetcher that joins a row of key values: eval(keys)
 * hands the fetcher a row of the keys (in their internal forms) and collects what it gives. A rich
 * fetcher is opened with a runtime context over the function context.
 */
public class LookupFunctionWrapper extends TableFunction<BaseRow> {

	private static final long serialVersionUID = 1L;

	private final FlatMapFunction<BaseRow, BaseRow> fetcher;

	public LookupFunctionWrapper(FlatMapFunction<BaseRow, BaseRow> fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void open(FunctionContext context) throws Exception {
		// Only a rich fetcher gets a runtime context and open, with an empty Configuration.
		if (fetcher instanceof RichFunction) {
			((RichFunction) fetcher).setRuntimeContext(new RuntimeContextWrapper(context));
			((RichFunction) fetcher).open(new Configuration());
		}
	}

	/**
	 * Key i becomes field i of the row. Every row the fetcher collects is emitted, and none if it
	 * collects nothing.
	 */
	public void eval(Object... keys) throws Exception {
		GenericRow row = new GenericRow(keys.length);
		for (int i = 0; i < keys.length; i++) {
			row.update(i, keys[i]);
		}
		fetcher.flatMap(row, new Collector<BaseRow>() {
			@Override
			public void collect(BaseRow record) {
				LookupFunctionWrapper.this.collect(record);
			}

			// Closing this collector does nothing, so the function's output stays open for later
			// eval calls.
			@Override
			public void close() {
			}
		});
	}

	@Override
	public void close() throws Exception {
		if (fetcher instanceof RichFunction) {
			((RichFunction) fetcher).close();
		}
	}
}
