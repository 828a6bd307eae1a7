package com.alibaba.blink.streaming.connectors.common.exception;

/**
 * A table a connector cannot read or write.
 */
public class UnsupportedTableException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public UnsupportedTableException(String message) {
		super(message);
	}
}
