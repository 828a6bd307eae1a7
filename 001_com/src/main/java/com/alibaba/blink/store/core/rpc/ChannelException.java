package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * An exception related to a channel of RPC connection
 */
@InterfaceAudience.Internal
public class ChannelException extends Exception {
	/**
	 * Checked exception for failures tied to one connection channel.
	 */
	public ChannelException() {
		super();
	}

	public ChannelException(String message) {
		super(message);
	}

	public ChannelException(Exception e) {
		super(e);
	}
}
