package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;

import java.io.Closeable;

/**
 * Used to get current store leader.
 */
@InterfaceAudience.Internal
public interface MasterLocator extends Closeable {
	/**
	 * Retrieve current store leader
	 *
	 * @return current store leader server name
	 */
	ServerName getStoreMasterServerName() throws Exception;

	/**
	 * Drops any cached leader so the next lookup resolves it again.
	 */
	void refresh() throws Exception;

	@Override
	void close();
}
