/*
 * Base for RPC calls to the store master service: the master's address comes from a MasterLocator,
 * the stub is built over the given channel, and subclasses supply asyncCall plus their request and
 * response handling. On channel or system errors the locator is refreshed before the error
 * callback runs, so a later address lookup can see a changed master. Statuses whose code is in a
 * static set of two database errors are not retried. Retries use one exponential backoff policy
 * read from configuration, and requests go through a no-op throttle.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.exception.ErrorCode;
import com.alibaba.blink.store.core.rpc.ErrorCallback;
import com.alibaba.blink.store.core.rpc.MasterLocator;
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

@InterfaceAudience.Internal
public abstract class LocationServiceRpcCallable<Resp, Result>
	extends RpcCallable<Resp, HoloStoreMaster.StoreMasterService.Stub, Result>  {

	/**
	 * Error codes that isRetry treats as final; a failed Status with any other code is retried.
	 */
	private static final Set<Integer> ERROR_CODE_DONT_NEED_RETRY = Sets.newHashSet();

	static {
		ERROR_CODE_DONT_NEED_RETRY.add(ErrorCode.DATABASE_NOT_ENABLED_ERROR);
		ERROR_CODE_DONT_NEED_RETRY.add(ErrorCode.DATABASE_NOT_EXIST_ERROR);
	}

	protected MasterLocator masterLocator;

	private RetryPolicy defaultRetryPolicy;

	/**
	 * Pause bounds come from store.client.pause and store.client.max.pause, with defaults of 100
	 * and 500 when the keys are absent; the policy is built once and returned by every
	 * getRetryPolicy call on this instance.
	 */
	protected LocationServiceRpcCallable(MasterLocator masterLocator, Configuration conf) {
		this.masterLocator = masterLocator;
		this.defaultRetryPolicy = new ExponentialBackoffRetryPolicy(
				conf.getInteger("store.client.pause", 100),
				conf.getInteger("store.client.max.pause", 500)
		);
	}

	@Override
	protected void onChannelError(ErrorCallback errorCallback) throws RpcException {
		LOG.info("refresh shard locations on onChannelError");
		// The callback runs on both paths, whether or not the refresh succeeds; a failed refresh
		// is rethrown as an RpcException that keeps only the original message.
		try {
			masterLocator.refresh();
		} catch (Exception e) {
			errorCallback.run();
			throw new RpcException(e.getMessage());
		}
		errorCallback.run();
	}

	@Override
	protected void onError(Status status, Resp resp, ErrorCallback errorCallback) throws RpcException {
		// Unlike channel and system errors, a status error carried in a response leaves the master
		// location untouched and only runs the callback.
		errorCallback.run();
	}

	@Override
	protected void onSystemError(EasyRPCController ctrl, ErrorCallback errorCallback) throws RpcException {
		// Same refresh-then-callback order as onChannelError, with the controller's error text
		// added to the log line.
		LOG.info("refresh shard locations on onSystemError " + ctrl.errorText());
		try {
			masterLocator.refresh();
		} catch (Exception e) {
			errorCallback.run();
			throw new RpcException(e.getMessage());
		}
		errorCallback.run();
	}

	@Override
	protected boolean isRetry(Status status) {
		// Example: a Status carrying DATABASE_NOT_EXIST_ERROR returns false and stops retrying,
		// while any code outside the set returns true.
		return !ERROR_CODE_DONT_NEED_RETRY.contains(status.getErrorCode());
	}

	@Override
	protected abstract void asyncCall(
			HoloStoreMaster.StoreMasterService.Stub master,
			EasyRPCController ctrl,
			RpcCallback<Resp> rpcCallback) throws RpcException;

	@Override
	protected RetryPolicy getRetryPolicy() {
		return defaultRetryPolicy;
	}

	@Override
	protected ServerName getRpcServerName() throws RpcException {
		try {
			// Asked of the locator every time this method runs rather than cached here, so a
			// refresh done in the error handlers can change the target; lookup failures are
			// wrapped in RpcException.
			return masterLocator.getStoreMasterServerName();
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
		// Master requests are not throttled, since a no-op throttle instance is returned.
		return NoopRequestThrottle.INSTANCE;
	}
}
