/*
 * Holds the outcome of a call as an error code with a message. It is mutable through its setters,
 * so a status can be filled in after it is created.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.io.Serializable;

/**
 * Outcome of a call: error code 0 is success, any other code comes with a message.
 */
@InterfaceAudience.Public
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;

	public Status() {
		// The no-argument constructor gives success: code 0 with a null message.
		this(0, null);
	}

	public Status(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		// A null message is printed as "null".
		return "Status{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
	}
}
