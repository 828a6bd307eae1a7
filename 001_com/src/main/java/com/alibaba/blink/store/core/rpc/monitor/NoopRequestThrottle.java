/*
 * Throttle that imposes no limit: every first attempt and retry runs its runnable immediately on
 * the calling thread, through the shared INSTANCE.
 */
package com.alibaba.blink.store.core.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcCallable;

@InterfaceAudience.Internal
public class NoopRequestThrottle extends AbstractRequestThrottle {
    public static RequestThrottle INSTANCE = new NoopRequestThrottle();

    private NoopRequestThrottle() {

    }

    @Override
    protected void doThrottleRun(RpcCallable rpcCallable, Runnable runnable) {
        runnable.run();
    }
}
