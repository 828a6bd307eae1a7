package com.alibaba.blink.store.core.rpc.request;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;

/**
 * Async request is a kind of request which could be executed in a sync or async way and gets
 * a response when responding completed.
 *
 * @param <ResultT> result descriptor associated with the request
 */
@InterfaceAudience.Internal
public abstract class AsyncRequest<ResultT> implements Request<ResultT> {
    /**
     * Blocks on the future from asyncHandle, so a subclass only implements the async path;
     * AsyncUtils.parseFuture turns the outcome into a result or an RpcException.
     */
    @Override
    public ResultT handle() throws RpcException {
        return AsyncUtils.parseFuture(asyncHandle());
    }
}
