package com.alibaba.blink.streaming.connectors.common.source;

/**
 * A table source was asked for a kind of source function it cannot give.
 */
public class UnsupportedSourceReqeustTypeException extends RuntimeException {

	/**
	 * Unchecked, so it passes through getDataStream and getReturnType undeclared.
	 */
	public UnsupportedSourceReqeustTypeException(String message) {
		super(message);
	}
}
