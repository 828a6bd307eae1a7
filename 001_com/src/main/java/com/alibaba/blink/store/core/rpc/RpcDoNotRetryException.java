/*
 * Subtype of RpcException that adds no state; its constructors delegate directly to the parent, so
 * it differs only by type.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Internal
public class RpcDoNotRetryException extends RpcException {
	public RpcDoNotRetryException(Status status) {
		super(status);
	}

	public RpcDoNotRetryException(Exception e) {
		super(e);
	}

	public RpcDoNotRetryException(String errorMsg) {
		super(errorMsg);
	}
}
