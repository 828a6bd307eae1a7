package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.monitor.AbstractRequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.LoadBackoffPolicy;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;
import com.alibaba.blink.store.core.util.Timer;

import java.util.concurrent.TimeUnit;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * A throttle with backoff function based on server load.
 */
@InterfaceAudience.Internal
public class LoadBackoffRequestThrottle extends AbstractRequestThrottle {

    private final Timer timer;
    private final LoadBackoffPolicy backoffPolicy;
    protected final RequestType specifiedRequestType;

    public LoadBackoffRequestThrottle(Timer timer, LoadBackoffPolicy backoffPolicy) {
        this(timer, backoffPolicy, null);
    }

    /**
     * Create a new instance of {@link LoadBackoffRequestThrottle} and never do backoff if timer/backoffPolicy is null.
     *
     * @param timer             Timer used to schedule delayed runs.
     * @param backoffPolicy     The policy to decide how long the backoff is.
     * @param specifiedRequestType  If this is null, use {@link RpcCallable#getRequestType()} by default.
     */
    public LoadBackoffRequestThrottle(Timer timer, LoadBackoffPolicy backoffPolicy, RequestType specifiedRequestType) {
        // Timer and policy must be given together: without a policy the timer is never used, and
        // with a policy a timer is needed for delayed runs.
        Preconditions.checkArgument(
                (timer == null && backoffPolicy == null) || (timer != null && backoffPolicy != null),
                "invalid parameter: exec or backoffPolicy");
        this.timer = timer;
        this.backoffPolicy = backoffPolicy;
        this.specifiedRequestType = specifiedRequestType;
    }

    @Override
    protected void doThrottleRun(RpcCallable rpcCallable, Runnable runnable) {
        if (backoffPolicy == null) {
            runnable.run();
            return;
        }

        // A fixed request type set in the constructor overrides the callable's own type when
        // asking the policy for a delay.
        long backoffTime = backoffPolicy.getBackoffTime(
                specifiedRequestType != null ? specifiedRequestType : rpcCallable.getRequestType(),
                rpcCallable.getThrottleKey());
        // A zero or negative delay runs the task right away on the calling thread; otherwise it
        // runs later on the timer.
        if (backoffTime > 0) {
            timer.schedule(runnable, backoffTime, TimeUnit.MILLISECONDS);
        } else {
            runnable.run();
        }
    }
}
