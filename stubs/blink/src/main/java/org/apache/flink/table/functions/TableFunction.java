/*
 * Stand-in for the stream engine's org.apache.flink.table.functions.TableFunction: a function that
 * gives zero or more rows for each call of its eval methods.
 */
package org.apache.flink.table.functions;

import org.apache.flink.table.types.DataType;
import org.apache.flink.util.Collector;

import java.io.Serializable;

/**
 * A table function: the engine calls its public eval methods and takes the rows it collects.
 */
public abstract class TableFunction<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient Collector<T> collector;

	public void open(FunctionContext context) throws Exception {
	}

	public void close() throws Exception {
	}

	/**
	 * Set by the engine before the first eval call.
	 */
	public void setCollector(Collector<T> collector) {
		this.collector = collector;
	}

	protected void collect(T row) {
		collector.collect(row);
	}

	/**
	 * The type of the rows the function gives, or null to have the engine find it.
	 */
	public DataType getResultType(Object[] arguments, Class[] argTypes) {
		return null;
	}
}
