package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Type of load represented.
 */
@InterfaceAudience.Internal
public enum LoadType {
	/**
	 * Load can be measured per shard or per server.
	 */
	SHARD,
	SERVER
}
