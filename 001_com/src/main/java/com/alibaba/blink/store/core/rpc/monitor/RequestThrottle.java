/*
 * Gates RPC execution: throttle runs a first attempt and throttleRetry runs a retry, each by
 * calling the runnable when allowed. markFinish reports the outcome: whether the request finished
 * as busy, any throwable, and the retry state.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RetryTracker;
import com.alibaba.blink.store.core.rpc.RpcCallable;

@InterfaceAudience.Internal
public interface RequestThrottle {
    void throttle(RpcCallable rpcCallable, Runnable runnable);
    void throttleRetry(RpcCallable rpcCallable, Runnable runnable);

    @Deprecated
    void markBusy(RpcCallable rpcCallable);

    @Deprecated
    void markEndBusy(RpcCallable rpcCallable);

    void markFinish(RpcCallable callable, Boolean finishAsBusy, Throwable throwable, RetryTracker retryTracker);
}
