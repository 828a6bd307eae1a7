package com.alibaba.blink.streaming.connectors.common.exception;

/**
 * A connector is missing parameters it needs.
 */
public class NotEnoughParamsException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public NotEnoughParamsException(String message) {
		super(message);
	}
}
