/*
 * Holds one load value per request type, which can be read and set.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Internal
public interface LoadData {
    long getLoad(RequestType requestType);
    void setLoad(RequestType requestType, long load);
}
