package com.alibaba.blink.store.core.rpc.request;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.util.concurrent.CompletableFuture;

/**
 * Request is an object perform concrete operation when handling a client RPC request. It can be
 * handled either synchronously or asynchronously.
 *
 * @param <ResultT> result descriptor associated with the request
 */
@InterfaceAudience.Internal
public interface Request<ResultT> {
    /**
     * Sync method to handle this request.
     *
     * @return the result of the request
     * @throws RpcException if any internal error occurs
     */
    ResultT handle() throws RpcException;

    /**
     * Async method to handle this request.
     *
     * @return completable future with certain result
     */
    CompletableFuture<ResultT> asyncHandle();
}
