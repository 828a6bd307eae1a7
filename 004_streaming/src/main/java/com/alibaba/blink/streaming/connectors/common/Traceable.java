package com.alibaba.blink.streaming.connectors.common;

/**
 * Implemented by sources, sinks and operators that can report user-facing detail for debugging
 * failures.
 */
public interface Traceable {

	/* get user detail info in table source/table sink/operator, the info will be printed in web to help user debug when job failed. */
	String getTrace();
}
