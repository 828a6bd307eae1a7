/*
 * Decides what happens after a failed RPC attempt and hands the call back to RpcCaller, either for
 * another try or for final failure. It holds the callable, the client future, the retry tracker,
 * the error and the server involved.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.ServerName;

import java.net.NoRouteToHostException;
import java.util.concurrent.CompletableFuture;

public class ErrorCallback<Resp, Stub, Result> {

	private RpcCallable<Resp, Stub, Result> rpcCallable;
	private CompletableFuture<Resp> clientFuture;
	private RetryTracker retryTracker;
	private Throwable throwable;
	private RpcCaller rpcCaller;
	private ServerName serverName;
	/**
	 * Set only through the package-private constructor; the public constructor passes false.
	 */
	private boolean openChannelInfiniteRetry;

	public ErrorCallback(RpcCaller rpcCaller, RpcCallable<Resp, Stub, Result> rpcCallable,
						 CompletableFuture<Resp> clientFuture,
						 RetryTracker retryTracker, Throwable throwable, ServerName serverName) {
		this(rpcCaller, rpcCallable, clientFuture, retryTracker, throwable, serverName, false);
	}

	ErrorCallback(RpcCaller rpcCaller, RpcCallable<Resp, Stub, Result> rpcCallable,
				  CompletableFuture<Resp> clientFuture,
				  RetryTracker retryTracker, Throwable throwable, ServerName serverName,
				  boolean openChannelInfiniteRetry) {
		this.rpcCaller = rpcCaller;
		this.rpcCallable = rpcCallable;
		this.clientFuture = clientFuture;
		this.retryTracker = retryTracker;
		this.throwable = throwable;
		this.serverName = serverName;
		this.openChannelInfiniteRetry = openChannelInfiniteRetry;
	}

	public void run() {
		run(0);
	}

	/**
	 * Checked in this order. With infinite channel-open retry on and a NoRouteToHostException, the
	 * call goes to retryEnvironmentFail whatever the retry count. Otherwise it retries while
	 * retriedCount is below maxRetry (maxRetry 3 allows retries at counts 0, 1 and 2), and after
	 * that it goes to withoutRetry. timeMs is passed to retry only.
	 */
	public void run(long timeMs) {
		if (openChannelInfiniteRetry && throwable instanceof NoRouteToHostException) {
			rpcCaller.retryEnvironmentFail(rpcCallable, clientFuture, retryTracker);
			return;
		} else if (retryTracker.shouldRetry()) {
			rpcCaller.retry(rpcCallable, clientFuture, retryTracker, throwable, serverName,
				timeMs);
		} else {
			rpcCaller.withoutRetry(rpcCallable, clientFuture, retryTracker, throwable, serverName);
		}
	}

	/**
	 * Fails the client future with an RpcException that names the request, instead of retrying.
	 */
	public void interrupt() {
		clientFuture.completeExceptionally(
			new RpcException("Rpc call: " + rpcCallable.getRequestInstance() + " is Interrupted"));
	}

}
