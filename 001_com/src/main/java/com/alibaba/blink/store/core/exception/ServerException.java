/*
 * Checked exception carrying an ErrorCode int and its own message; setters can replace both after
 * construction.
 */
package com.alibaba.blink.store.core.exception;

public class ServerException extends Exception {
	private Integer code;
	private String message;

	public ServerException(String message) {
		super(message);
		this.code = ErrorCode.INNER_ERROR;
		this.message = message;
	}

	/**
	 * Does not pass the message to the superclass, so only the overridden getMessage sees it, and
	 * the cause stays unset.
	 */
	public ServerException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ServerException(String message, Throwable cause) {
		super(message, cause);
		this.code = ErrorCode.INNER_ERROR;
		this.message = message;
	}

	public ServerException(Throwable cause) {
		super(cause);
		this.code = ErrorCode.INNER_ERROR;
		this.message = cause == null ? null : cause.toString();
	}

	public int getCode() {
		return this.code != null ? this.code : ErrorCode.INNER_ERROR;
	}

	public void setCode(int code) {
		this.code = code;
	}

	@Override
	public String getMessage() {
		// The message can only be null here after a null message argument, a null cause or a null
		// setter argument; in those cases the generic text is returned.
		return this.message != null ? this.message : ErrorCode.INNER_ERROR_MESSAGE;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
