package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A simple way to distinguish write request from read request.
 */
@InterfaceAudience.Internal
public enum RequestType {
	/**
	 * Lets throttles and load data treat writes separately from reads.
	 */
	WRITE,
	READ
}
