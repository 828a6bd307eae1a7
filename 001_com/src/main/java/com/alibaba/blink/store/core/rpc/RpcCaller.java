/*
 * Runs an RPC described by an RpcCallable asynchronously, with retries, and hands the parsed
 * result back through a CompletableFuture. asyncCallWithRetries makes an internal future for the
 * raw response and a separate client future for the result. A handler on the internal future
 * records monitoring, logs sampled failures and parses the response. The request first passes the
 * callable's throttle, then submitRequest runs doRequest on the executor, which borrows a channel
 * from the pool and fires the call with a callback that receives this caller. The package-private
 * retry, retryEnvironmentFail and withoutRetry methods either reschedule the attempt through the
 * timer and throttle or fail the internal future.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.util.Timer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class RpcCaller {
	private static Logger LOG = LoggerFactory
		.getLogger(RpcCaller.class);
	/**
	 * Retry logs are printed only once the tracker's retried count reaches this value.
	 */
	private final int startLogErrorsCnt;
	/**
	 * Divisor for per-method failure sampling, so the constructor requires it to be positive.
	 */
	private final int printRequestEveryNFailure;
	/**
	 * Failure counts keyed by request name, shared by every call made through this caller.
	 */
	private final Map<String, AtomicLong> failedRequestCounters = Maps.newConcurrentMap();
	/**
	 * Set to retries - 1 and used as the lower bound on a call's max retry; for example, retries=5
	 * gives 4.
	 */
	private final int minAttempts;
	/**
	 * Default per-attempt timeout, used when the callable reports a non-positive timeout.
	 */
	private final int callTimeout;
	private final RpcChannelPool rpcChannelPool;
	private final ExecutorService exec;
	private final Timer timer;
	private final RequestMonitor requestMonitor;
	private final boolean openChannelInfiniteRetry;
	/**
	 * Floor applied to every attempt's timeout in doRequest.
	 */
	private int minRpcTimeout = 200;

	public RpcCaller(int retries, int startLogErrorsCnt, int printRequestEveryNFailure,
					int callTimeout, RpcChannelPool rpcChannelPool, ExecutorService exec
		, Timer timer, RequestMonitor requestMonitor, boolean openChannelInfiniteRetry) {
		this.minAttempts = retries - 1;
		this.startLogErrorsCnt = startLogErrorsCnt;
		Preconditions
			.checkArgument(printRequestEveryNFailure > 0);
		this.printRequestEveryNFailure = printRequestEveryNFailure;
		this.callTimeout = callTimeout;
		LOG.info("RpcCaller params: minAttempts=" + minAttempts +
				", startLogErrorsCnt=" + startLogErrorsCnt +
				", printRequestEveryNFailure=" + printRequestEveryNFailure);
		this.rpcChannelPool = rpcChannelPool;
		this.exec = exec;
		this.timer = timer;
		this.requestMonitor = requestMonitor;
		this.openChannelInfiniteRetry = openChannelInfiniteRetry;
	}

	public RequestMonitor getRequestMonitor() {
		return requestMonitor;
	}

	@InterfaceAudience.VisibleForTesting
	public void setMinRpcTimeout(int minRpcTimeout) {
		this.minRpcTimeout = minRpcTimeout;
	}

	/**
	 * Passes minAttempts + 1 so the constructor's "- 1" restores the same value; the copy starts
	 * with empty failure counters and the default minRpcTimeout.
	 */
	public RpcCaller withExec(ExecutorService exec) {
		return new RpcCaller(this.minAttempts + 1, this.startLogErrorsCnt,
			this.printRequestEveryNFailure, this.callTimeout, this.rpcChannelPool, exec, timer
			, requestMonitor, openChannelInfiniteRetry);
	}

	public <Resp, Stub, Result> CompletableFuture<Result> asyncCallWithRetries(
						RpcCallable<Resp, Stub, Result> rpcCallable, int retry) {
		// The caller's retry can only raise the limit: with minAttempts=4, retry=2 gives 4 and
		// retry=10 gives 10.
		int maxRetry = Math.max(retry, minAttempts);
		final RetryTracker retryTracker = new RetryTracker(maxRetry, rpcCallable.getRetryPolicy());
		// The raw-response future stays internal; callers only ever see clientFuture.
		final CompletableFuture<Resp> future = new CompletableFuture<>();
		final CompletableFuture<Result> clientFuture = new CompletableFuture<>();
		long start = System.currentTimeMillis();
		// Paired with finishRequest in the handler below, which runs once the internal future
		// completes on any path.
		requestMonitor.startRequest();
		future.handle(new BiFunction<Resp, Throwable, Result>() {
			@Override public Result apply(Resp resp, Throwable throwable) {
				boolean success = throwable == null;
				rpcCallable.onFinish(throwable, retryTracker);
				long cost = System.currentTimeMillis() - start;
				String rpcMethod = rpcCallable.getRequestName();
				requestMonitor.finishRequest(rpcCallable, success, cost, retryTracker.getRetriedCount());
				if (!success) {
					clientFuture.completeExceptionally(throwable);
					AtomicLong counter = failedRequestCounters
						.computeIfAbsent(rpcMethod, s -> new AtomicLong());
					// getAndIncrement returns the count before this failure, so the first failure
					// (0) is logged; if the counter overflows to a negative value it restarts at
					// 0.
					long currentCount = counter.getAndIncrement();
					if (currentCount < 0) {
						counter.set(0);
						currentCount = 0;
					}
					// With N=100, the 1st, 101st and 201st failures of a method log the request
					// (counts 0, 100 and 200).
					if (currentCount % printRequestEveryNFailure == 0) {
						LOG.error(
								rpcMethod + " request failed " + (currentCount + 1)
										+ " times:\n" +
										rpcCallable.getRequest().toString());
					}
					return null;
				}
				Result result = null;
				// Without a parse function the client future completes with null.
				if (rpcCallable.getRpcResponseParseFunction() != null) {
					try {
						result = rpcCallable.getRpcResponseParseFunction().apply(resp);
					} catch (Throwable t) {
						clientFuture.completeExceptionally(t);
						return null;
					}
				}
				clientFuture.complete(result);
				return null;
			}
		});
		// On shutdown the internal future is failed at once, so the handler above still runs and
		// the monitor's request is finished.
		if (this.requestMonitor.isShutdown()) {
			Throwable throwable = new RpcException("rpcCaller is shutting down, abort request");
			this.withoutRetry(rpcCallable, future, retryTracker, throwable, null);
		} else {
			rpcCallable.getThrottle().throttle(rpcCallable, new Runnable() {
				@Override public void run() {
					submitRequest(rpcCallable, future, retryTracker);
				}
			});
		}
		return clientFuture;
	}


	public <Resp, Stub, Result> CompletableFuture<Result> asyncCallWithRetries(
		RpcCallable<Resp, Stub, Result> rpcCallable) {
		return asyncCallWithRetries(rpcCallable, 0);
	}

	private <Resp, Stub, Result> void submitRequest(RpcCallable<Resp, Stub, Result> rpcCallable,
		CompletableFuture<Resp> clientFuture, RetryTracker retryTracker) {
		try {
			exec.submit(new Runnable() {
				@Override public void run() {
					doRequest(rpcCallable, clientFuture, retryTracker);
				}
			});
		} catch (RejectedExecutionException e) {
			clientFuture.completeExceptionally(e);
		}
	}

	private <Resp, Stub, Result> void delayRetry(RpcCallable<Resp, Stub, Result> rpcCallable,
											 CompletableFuture<Resp> clientFuture, RetryTracker retryTracker, long delay) {
		// Retries wait on the timer, then pass throttleRetry before going back to the executor.
		timer.schedule(() -> rpcCallable.getThrottle().throttleRetry(rpcCallable, () -> {
			submitRequest(rpcCallable, clientFuture, retryTracker);
		}), delay, TimeUnit.MILLISECONDS);
	}

	<Resp, Stub, Result> void retry(RpcCallable<Resp, Stub, Result> rpcCallable,
											 CompletableFuture<Resp> clientFuture, RetryTracker retryTracker, Throwable throwable,
											 ServerName lastSn, long errorTimeMs) {
		if (retryTracker.getRetriedCount() >= this.startLogErrorsCnt) {
			rpcCallable.printRetryLog(retryTracker, throwable, lastSn);
		}
		//如果报错时间过长,已经超过了要等待的休眠时间,重试时立即重置
		long timeToSleep = Math.max(retryTracker.timeToSleep() - errorTimeMs, 0);
		// The count is raised before the shutdown check, so the final error message includes this
		// attempt.
		retryTracker.increaseRetriedCount();
		if (requestMonitor.isShutdown()) {
			withoutRetry(rpcCallable, clientFuture, retryTracker,
				new RpcException(
					new Status(RpcCallable.CLIENT_SHUTTING_DOWN, "is shutting down, abort retry"),
					throwable), lastSn);
			return;
		}
		delayRetry(rpcCallable, clientFuture, retryTracker, timeToSleep);
	}

	<Resp, Stub, Result> void retryEnvironmentFail(RpcCallable<Resp, Stub, Result> rpcCallable,
											 CompletableFuture<Resp> clientFuture, RetryTracker retryTracker) {
		// Environment failures use their own sleep and counter and leave the retried count alone;
		// unlike retry, this path has no shutdown check and no retry log.
		long timeToSleep = retryTracker.environmentFailTimeToSleep();
		retryTracker.increaseEnvironmentFailCount();
		delayRetry(rpcCallable, clientFuture, retryTracker, timeToSleep);
	}

	<Resp, Stub, Result> void withoutRetry(RpcCallable<Resp, Stub, Result> rpcCallable,
											CompletableFuture<Resp> clientFuture, RetryTracker retryTracker, Throwable throwable,
											ServerName lastSn) {
		// Only RpcException carries a code; any other throwable is reported as
		// UNKNOWN_CLIENT_ERROR_CODE.
		int errorCode = throwable instanceof RpcException ?
				((RpcException) throwable).getErrorCode() :
				RpcCallable.UNKNOWN_CLIENT_ERROR_CODE;
		String errorMessage =
				"request " + rpcCallable.getRequestInstance() +
						" failed on final try " +
						retryTracker.getRetriedCount() + ", maxAttempts=" + retryTracker.getMaxRetry() +
						", sn=" + lastSn + ", errorCode=" + errorCode +
						", msg=" + throwable.getMessage();
		LOG.error(errorMessage, throwable);
		// The status message repeats the full diagnostic text, and the original throwable is kept
		// as the cause.
		clientFuture.completeExceptionally(new RpcException(
				new Status(errorCode, errorMessage), throwable));
	}

	private <Resp, Stub, Result> void doRequest(RpcCallable<Resp, Stub, Result> rpcCallable,
											 CompletableFuture<Resp> clientFuture, RetryTracker retryTracker) {
		ServerName sn = null;
		EasyRPCChannel channel = null;
		int timeout = callTimeout;
		int rpcCallableTimeout = rpcCallable.getTimeout();
		// A positive callable timeout overrides callTimeout, then the floor applies: a callable
		// value of 0 with callTimeout 60000 gives 60000, and 50 gives 200 at the default floor.
		if (rpcCallableTimeout > 0) {
			timeout = rpcCallableTimeout;
		}
		timeout = timeout < this.minRpcTimeout ? this.minRpcTimeout: timeout;
		EasyRPCController ctrl = new EasyRPCController();
		ctrl.setTimeout(timeout);
		long start = System.currentTimeMillis();
		try {
			Pair<ServerName, EasyRPCChannel> channelPair = initChannel(
				rpcCallable);
			sn = channelPair.getLeft();
			channel = channelPair.getRight();
			// The callback gets the server/channel pair and the start time of this attempt.
			RpcResponseCallback<Resp, Stub, Result> callback = new RpcResponseCallback<>(this, ctrl, rpcCallable, clientFuture,
					retryTracker, channelPair, start);
			if (LOG.isDebugEnabled()) {
				LOG.debug("request {}, ctrl {} firing with timeout {} to server {}",
					rpcCallable.getRequestInstance(), ctrl.getChid(), timeout, sn);
			}
			rpcCallable.asyncCall(channel, ctrl, callback);
			if (LOG.isDebugEnabled()) {
				LOG.debug("request {}, ctrl {} fired", rpcCallable.getRequestInstance(), ctrl.getChid());
			}
		} catch (Throwable e) {
			LOG.error(e.getMessage(), e);
			try {
				rpcCallable.onChannelError(
						new ErrorCallback<>(this, rpcCallable,
								clientFuture, retryTracker, e, sn, openChannelInfiniteRetry));
				rpcCallable.onComplete(requestMonitor, false, System.currentTimeMillis() - start);
			} catch (RpcException e1) {
				LOG.error("{} onChannelError failed, msg={}", rpcCallable.getRequestInstance(), e1);
			}
			releaseConnection(sn, channel);
		}
	}

	private <Resp, Stub, Result> Pair<ServerName, EasyRPCChannel> initChannel(
										RpcCallable<Resp, Stub, Result> rpcCallable)
									throws RpcException, IOException {
		ServerName sn = rpcCallable.getRpcServerName();
		return new Pair<>(sn, rpcChannelPool.getRpcChannel(sn));
	}

	/**
	 * Swallows every error from the pool so failure paths never throw from here.
	 */
	void releaseConnection(ServerName sn, EasyRPCChannel channel) {
		try {
			this.rpcChannelPool.releaseConnection(sn, channel);
		} catch (Throwable e) {
			LOG.error("Release RpcConnection error, msg=" + e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "RpcCaller{" +
				", maxAttempts=" + minAttempts +
				'}';
	}

}
