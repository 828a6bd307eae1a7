/*
 * Base throttle that sends both first attempts and retries through one doThrottleRun hook, so
 * subclasses treat them alike unless they override throttleRetry. The busy markers and markFinish
 * do nothing here, so subclasses opt into outcome tracking.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RetryTracker;
import com.alibaba.blink.store.core.rpc.RpcCallable;

@InterfaceAudience.Internal
public abstract class AbstractRequestThrottle implements RequestThrottle {
    protected abstract void doThrottleRun(RpcCallable rpcCallable, Runnable runnable);

    @Override
    public void throttle(RpcCallable rpcCallable, Runnable runnable) {
        doThrottleRun(rpcCallable, runnable);
    }

    @Override
    public void throttleRetry(RpcCallable rpcCallable, Runnable runnable) {
        doThrottleRun(rpcCallable, runnable);
    }

    public void markBusy(RpcCallable rpcCallable) {
    }

    public void markEndBusy(RpcCallable rpcCallable) {
    }

    @Override
    public void markFinish(RpcCallable rpcCallable, Boolean finishAsBusy, Throwable throwable, RetryTracker retryTracker) {

    }
}
