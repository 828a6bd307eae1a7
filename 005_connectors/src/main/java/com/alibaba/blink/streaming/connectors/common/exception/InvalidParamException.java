package com.alibaba.blink.streaming.connectors.common.exception;

/**
 * A connector parameter that is missing or malformed.
 */
public class InvalidParamException extends RuntimeException {

	/**
	 * Unchecked, so parameter parsing can throw it without declaring it.
	 */
	public InvalidParamException(String message) {
		super(message);
	}

	public InvalidParamException(String message, Throwable cause) {
		super(message, cause);
	}
}
