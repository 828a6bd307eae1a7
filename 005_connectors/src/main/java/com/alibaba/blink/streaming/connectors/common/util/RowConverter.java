package com.alibaba.blink.streaming.connectors.common.util;

import java.io.Serializable;

import org.apache.flink.api.common.functions.RuntimeContext;

/**
 * Converts records of one type into another.
 */
public interface RowConverter<IN, OUT> extends Serializable {
	void open(RuntimeContext context);
	/**
	 * Implementations may fill and return reuse instead of allocating a new output.
	 */
	OUT convert(IN row, OUT reuse);
	void close();
}
