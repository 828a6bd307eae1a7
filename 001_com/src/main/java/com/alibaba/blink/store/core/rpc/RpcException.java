/*
 * Protobuf ServiceException that carries an integer error code taken from a Status; constructors
 * that receive no Status leave the code at 0.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.protobuf.ServiceException;

@InterfaceAudience.Internal
public class RpcException extends ServiceException {

	private int errorCode;

	public RpcException(Status status) {
		super(status.getErrorMessage());
		this.errorCode=status.getErrorCode();
	}

	public RpcException(Status status, Throwable e) {
		super(status.getErrorMessage(), e);
		this.errorCode = status.getErrorCode();
	}

	public RpcException(Exception e) {
		super(e);
	}

	public RpcException(String errorMsg) {
		super(errorMsg);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
