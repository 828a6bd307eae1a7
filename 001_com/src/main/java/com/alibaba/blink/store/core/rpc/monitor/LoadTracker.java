/*
 * Keeps load data by string key for a single load type, updated and read per key.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Internal
public interface LoadTracker {
	LoadType getLoadType();
	void updateLoad(String loadKey, LoadData loadData);
	void close();
	LoadData getLoadData(String loadKey);
}
