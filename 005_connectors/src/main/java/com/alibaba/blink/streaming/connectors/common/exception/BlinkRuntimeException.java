package com.alibaba.blink.streaming.connectors.common.exception;

/**
 * Unchecked exception carrying an error code; the message starts with the code in brackets.
 */
public class BlinkRuntimeException extends RuntimeException {

	public BlinkRuntimeException(int code, String message) {
		// Example: code 1001 and "bad" give the message "[1001] bad".
		super("[" + code + "] " + message);
	}

	public BlinkRuntimeException(int code, String message, Throwable cause) {
		super("[" + code + "] " + message, cause);
	}
}
