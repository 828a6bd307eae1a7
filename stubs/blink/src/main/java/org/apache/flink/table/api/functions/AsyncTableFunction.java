/*
 * Stand-in for the stream engine's org.apache.flink.table.api.functions.AsyncTableFunction: a
 * table function whose eval methods complete a ResultFuture later.
 */
package org.apache.flink.table.api.functions;

import org.apache.flink.table.functions.FunctionContext;

import java.io.Serializable;

/**
 * An asynchronous table function: the engine calls its public eval(ResultFuture, ...) methods.
 */
public abstract class AsyncTableFunction<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public void open(FunctionContext context) throws Exception {
	}

	public void close() throws Exception {
	}
}
