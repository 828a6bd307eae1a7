/*
 * Helpers that block on CompletableFutures or combine them, turning failures into RpcException.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

@InterfaceAudience.Internal
public class AsyncUtils {
	/**
	 * Parse result or exception.
	 * @param future future to parse
	 * @param <ResultT> result of future
	 * @return result
	 * @throws RpcException
	 */
	public static <ResultT> ResultT parseFuture(CompletableFuture<ResultT> future) throws RpcException {
		ResultT result = null;
		try {
			result = future.get();
		} catch (InterruptedException e) {
			throw new RpcException(e);
		} catch (ExecutionException e) {
			// An RpcException raised inside the future is rethrown as it is, keeping its error
			// code; any other cause, and an interruption, is wrapped in a new RpcException.
			if (e.getCause() instanceof com.alibaba.blink.store.core.rpc.RpcException) {
				throw (com.alibaba.blink.store.core.rpc.RpcException) e.getCause();
			} else {
				throw new com.alibaba.blink.store.core.rpc.RpcException(e);
			}
		}
		return result;
	}

	public static <In, Out> CompletableFuture<Out> combineFutures(Collection<CompletableFuture<In>> futures, Function<Void, Out> function) {
		CompletableFuture<In>[] arrays = new CompletableFuture[futures.size()];
		futures.toArray(arrays);
		// allOf completes with null, so function receives null and must read results from the
		// futures themselves; if any future fails, function is not called and the combined future
		// fails.
		return CompletableFuture.allOf(arrays).thenApply(function);
	}

	public static <Resp> void waitForFutures(Collection<CompletableFuture<Resp>> futures) {
		CompletableFuture[] arrays = new CompletableFuture[futures.size()];
		futures.toArray(arrays);
		// join waits for every future and throws an unchecked CompletionException if any of them
		// failed.
		CompletableFuture.allOf(arrays).join();
	}
}
