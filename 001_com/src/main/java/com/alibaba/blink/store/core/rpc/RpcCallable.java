/*
 * Base class for one RPC type; after a failure, RpcCaller retries it or fails it through an
 * ErrorCallback. Subclasses supply the server name, stub, request, retry policy, throttle and
 * response parser. They issue the call in asyncCall and classify outcomes through
 * parseRpcController and isRetry. The three error hooks receive the ErrorCallback that decides
 * whether to retry. onComplete and onFinish are optional hooks that do nothing unless overridden.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;
import com.alibaba.blink.store.core.util.RetryPolicy;

import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;

@InterfaceAudience.Internal
public abstract class RpcCallable<Resp, Stub, Result> {

	public static final int RPC_SUCCESS_CODE = 0;

	/**
	 * Fallback code used in the log and exception builders below when the error is not an
	 * RpcException.
	 */
	public static final int UNKNOWN_CLIENT_ERROR_CODE = -999;
	public static final int CLIENT_SHUTTING_DOWN = -998;
	public static final int NONCE_PROCEDURE_NOT_FINISHED = -255;

	protected static Logger LOG = LoggerFactory.getLogger(RpcCallable.class);

	protected abstract void onChannelError(ErrorCallback errorCallback) throws RpcException;

	protected abstract void onError(Status errorStatus, Resp response,
									ErrorCallback errorCallback) throws RpcException;

	protected abstract void onSystemError(EasyRPCController rpcController,
										  ErrorCallback errorCallback) throws RpcException;

	protected void onComplete(RequestMonitor requestMonitor, boolean redirectSuccess, long spendTime) {

	}

	protected void onFinish(Throwable exception, RetryTracker retryTracker) {

	}

	protected abstract Status parseRpcController(Resp resp);

	protected abstract boolean isRetry(Status status);

	/**
	 * Builds a stub for the channel with getRpcStub and then delegates to the stub-based
	 * asyncCall, so subclasses implement only the stub form.
	 */
	protected void asyncCall(EasyRPCChannel channel, EasyRPCController rpcController,
							 RpcCallback<Resp> onComplete) throws RpcException {
		asyncCall(getRpcStub(channel), rpcController, onComplete);
	}

	protected abstract void asyncCall(Stub stub, EasyRPCController rpcController,
									  RpcCallback<Resp> onComplete) throws RpcException;

	/**
	 * Logs the attempt count, the backoff that timeToSleep gives for that count, maxRetry and the
	 * server. The error code is taken from an RpcException, and otherwise it is
	 * UNKNOWN_CLIENT_ERROR_CODE.
	 */
	protected void printRetryLog(RetryTracker retryTracker, Throwable exception,
								 ServerName currentServerName) {
		int errorCode = UNKNOWN_CLIENT_ERROR_CODE;
		if (exception instanceof RpcException) {
			errorCode = ((RpcException) exception).getErrorCode();
		}
		String msg = "request " + getRequestInstance() + " failed on try " + retryTracker.getRetriedCount()
			+ ", retrying in " + retryTracker.timeToSleep() + "ms, maxAttempts=" + retryTracker.getMaxRetry()
			+ ", sn=" + currentServerName + ", errorCode=" + errorCode + ", msg=" + exception.getMessage();
		LOG.error(msg, exception);
	}

	/**
	 * Builds the same message as printRetryLog, but also puts it in a Status with the error code
	 * and returns an RpcException whose cause is the original error.
	 */
	protected RpcException buildFinalException(RetryTracker retryTracker, Throwable exception,
											   ServerName currentServerName) {
		int errorCode = UNKNOWN_CLIENT_ERROR_CODE;
		if (exception instanceof RpcException) {
			errorCode = ((RpcException) exception).getErrorCode();
		}
		String msg = "request " + getRequestInstance() + " failed on try " + retryTracker.getRetriedCount()
			+ ", retrying in " + retryTracker.timeToSleep() + "ms, maxAttempts=" + retryTracker.getMaxRetry()
			+ ", sn=" + currentServerName + ", errorCode=" + errorCode + ", msg=" + exception.getMessage();
		LOG.error(msg, exception);
		return new RpcException(new Status(errorCode, msg), exception);
	}

	protected abstract RetryPolicy getRetryPolicy();

	protected abstract ServerName getRpcServerName() throws RpcException;

	protected abstract Stub getRpcStub(EasyRPCChannel channel);

	protected abstract Function<Resp, Result> getRpcResponseParseFunction();

	protected abstract Message getRequest();

	public String getRequestName() {
		return getRequest().getDescriptorForType().getFullName();
	}

	/**
	 * The request's full type name plus its hash code in hex, so log lines can tell apart requests
	 * of the same type.
	 */
	public String getRequestInstance() {
		return getRequestName() + "@" + Integer.toHexString(getRequest().hashCode());
	}

	/**
	 * Throttled subclasses must override this; the base version always throws.
	 */
	public String getThrottleKey() {
		throw new RuntimeException("Unsupported.");
	}

	protected abstract RequestThrottle getThrottle();

	/**
	 * Subclasses that don't override this report -1.
	 */
	protected int getTimeout() {
		return -1;
	}

	/**
	 * The base version always throws, so every subclass whose request type is queried must
	 * override it.
	 */
	public RequestType getRequestType() {
		throw new UnsupportedOperationException(this.getClass().getSimpleName() +
			" still not support getRequestType");
	}
}
