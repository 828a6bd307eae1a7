package com.alibaba.blink.streaming.connectors.common.exception;

/**
 * Raises connector errors.
 */
public class ErrorUtils {

	/**
	 * Always throws: a RuntimeException with the message.
	 */
	public static void throwException(String message) {
		// Declared void though it never returns, so the compiler still asks callers for their own
		// return or throw after it.
		throw new RuntimeException(message);
	}

	/**
	 * Always throws: a RuntimeException with the message and the cause.
	 */
	public static void throwException(String message, Throwable cause) {
		throw new RuntimeException(message, cause);
	}
}
