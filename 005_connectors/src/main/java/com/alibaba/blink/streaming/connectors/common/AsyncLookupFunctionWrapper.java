package com.alibaba.blink.streaming.connectors.common;

import org.apache.flink.api.common.functions.RichFunction;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.async.AsyncFunction;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.table.api.functions.AsyncTableFunction;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.functions.FunctionContext;

/**
 * The asynchronous lookup function the engine calls, on a fetcher that joins a row of key values:
 * eval(future, keys) hands the fetcher a row of the keys (in their internal forms) and the future
 * it completes. A rich fetcher is opened with a runtime context over the function context.
 */
public class AsyncLookupFunctionWrapper extends AsyncTableFunction<BaseRow> {

	private static final long serialVersionUID = 1L;

	private final AsyncFunction<BaseRow, BaseRow> fetcher;

	public AsyncLookupFunctionWrapper(AsyncFunction<BaseRow, BaseRow> fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void open(FunctionContext context) throws Exception {
		// Only a rich fetcher gets a runtime context and open, and the Configuration it is opened
		// with is empty.
		if (fetcher instanceof RichFunction) {
			((RichFunction) fetcher).setRuntimeContext(new RuntimeContextWrapper(context));
			((RichFunction) fetcher).open(new Configuration());
		}
	}

	/**
	 * Key i becomes field i of the row. The fetcher completes the future; this method does not
	 * wait for it.
	 */
	public void eval(ResultFuture<BaseRow> resultFuture, Object... keys) throws Exception {
		GenericRow row = new GenericRow(keys.length);
		for (int i = 0; i < keys.length; i++) {
			row.update(i, keys[i]);
		}
		fetcher.asyncInvoke(row, resultFuture);
	}

	@Override
	public void close() throws Exception {
		// Only a rich fetcher is closed, matching open.
		if (fetcher instanceof RichFunction) {
			((RichFunction) fetcher).close();
		}
	}
}
