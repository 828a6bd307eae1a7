/*
 * Base class for RPCs sent to the store master's service stub through the RpcCallable framework;
 * subclasses supply only asyncCall. This class resolves the target from the environment's master
 * locator, builds the stub on the given channel, and handles failures. Channel and system errors
 * refresh the master locator before running the error callback. isRetry approves every status
 * except a fixed set of codes, backoff is exponential, and no throttling is applied.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.exception.ErrorCode;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.ErrorCallback;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.monitor.NoopRequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.blink.store.core.util.ExponentialBackoffRetryPolicy;
import com.alibaba.blink.store.core.util.RetryPolicy;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.Set;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.common.collect.Sets;
import shaded.store.client.com.google.protobuf.RpcCallback;

public abstract class StoreMasterRpcCallable<Resp, Result> extends RpcCallable<Resp, HoloStoreMaster.StoreMasterService.Stub, Result> {

	/**
	 * Status codes for which isRetry answers false. Any code not listed counts as retryable, so
	 * this is a deny list, while the store server callable uses an allow list.
	 */
	private static Set<Integer> ERROR_CODE_NEED_NOT_RETRY = Sets.newHashSet();
	
	static {
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.DATABASE_ALREADY_EXIST_ERROR);
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.DATABASE_NOT_EXIST_ERROR);
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.TABLE_GROUP_SHARD_EMPTY_ERROR);
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.TABLE_GROUP_SHARD_DUPLICATE_ERROR);
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.TABLE_ALREADY_EXIST_ERROR);
		ERROR_CODE_NEED_NOT_RETRY.add(ErrorCode.TABLE_NOT_EXIST_ERROR);
	}
	
	protected Environment environment;
	private RetryPolicy defaultRetryPolicy;
	
	protected StoreMasterRpcCallable(Environment environment) {
		this.environment = environment;
		// Backoff bounds come from store.client.pause and store.client.max.pause, 100 and 500 when
		// unset. The policy is built once per callable and returned by every getRetryPolicy call.
		this.defaultRetryPolicy = new ExponentialBackoffRetryPolicy(this.environment.getConf().getInteger("store.client.pause", 100), environment.getConf().getInteger("store.client.max.pause", 500));
	}

	@Override
	protected abstract void asyncCall(HoloStoreMaster.StoreMasterService.Stub stub, EasyRPCController ctrl, RpcCallback<Resp> callback) throws RpcException;

	@Override
	protected void onChannelError(ErrorCallback errorCallback) throws RpcException {
		// The error callback runs whether or not the locator refresh succeeds. On failure it runs
		// first, and the refresh error is then rethrown as an RpcException that keeps only its
		// message.
		try {
			this.environment.getMasterLocator().refresh();
		} catch (Exception e) {
			errorCallback.run();
			throw new RpcException(e.getMessage());
		}
		errorCallback.run();
	}

	@Override
	protected void onError(Status status, Resp response, ErrorCallback errorCallback) throws RpcException {
		// Status errors leave the master locator untouched and only run the callback.
		errorCallback.run();
	}
	
	@Override
	protected void onSystemError(EasyRPCController ctrl, ErrorCallback errorCallback) throws RpcException {
		// Same handling as onChannelError: any system error, whatever its code, triggers a master
		// locator refresh.
		try {
			this.environment.getMasterLocator().refresh();
		} catch (Exception e) {
			errorCallback.run();
			throw new RpcException(e.getMessage());
		}
		errorCallback.run();
	}

	@Override
	protected boolean isRetry(Status status) {
		// Example: TABLE_ALREADY_EXIST_ERROR yields false, and any code outside the set yields
		// true.
		return !ERROR_CODE_NEED_NOT_RETRY.contains(status.getErrorCode());
	}

	@Override
	protected RetryPolicy getRetryPolicy() {
		return this.defaultRetryPolicy;
	}

	@Override
	protected ServerName getRpcServerName() throws RpcException {
		try {
			// The address is resolved again on each call, so a refresh made by the error handlers
			// is picked up by the next attempt. Locator failures are wrapped with only their
			// message kept.
			return this.environment.getMasterLocator().getStoreMasterServerName();
		} catch (Exception e) {
			throw new RpcException(e.getMessage());
		}
	}

	@Override
	protected HoloStoreMaster.StoreMasterService.Stub getRpcStub(EasyRPCChannel channel) {
		return HoloStoreMaster.StoreMasterService.newStub(channel);
	}

	@Override
	protected RequestThrottle getThrottle() {
		// Master requests are never throttled or marked busy.
		return NoopRequestThrottle.INSTANCE;
	}
}
