/*
 * Returns how long to back off for a request type and load key.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Internal
public interface LoadBackoffPolicy {
    long getBackoffTime(RequestType requestType, String loadKey);
}
