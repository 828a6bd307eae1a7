/*
 * Common base class for RPCs to a store server replica that owns one shard of a table group. The
 * shard's replica list is fetched lazily from the store's ShardAssignLocator and used from the
 * head. Each attempt targets the first replica, and channel or shard-state errors drop it; an
 * asynchronous shard-assignment refresh starts only once no replica remains. Status codes drive
 * three separate decisions: retry through an allow list, shard refresh, and busy reporting to the
 * shared RequestThrottle, which also receives the final busy state when the request finishes.
 * Subclasses provide getShardId, getTableName, the stub and the call.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.exception.StoreServerErrorCode;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.metric.Histogram;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.ErrorCallback;
import com.alibaba.blink.store.core.rpc.RetryTracker;
import com.alibaba.blink.store.core.rpc.RpcCallable;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.ShardAssignLocator;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.blink.store.core.util.MetricHelper;
import com.alibaba.blink.store.core.util.RetryPolicy;

import java.util.LinkedList;
import java.util.Set;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.alibaba.erpc.ProtoMsg;
import shaded.store.client.com.google.common.collect.Sets;
import shaded.store.client.com.google.protobuf.RpcCallback;

@InterfaceAudience.Internal
public abstract class StoreServerRpcCallable<Resp, Stub, Result> extends RpcCallable<Resp, Stub, Result> {
    /**
     * Only status codes in this set make isRetry answer true; every other code is not retried.
     */
    private static final Set<Integer> ERROR_CODE_NEED_RETRY = Sets.newHashSet();
    private static final Set<Integer> ERROR_CODE_NEED_IMMEDIATELY_RETRY = Sets.newHashSet();
    /**
     * System error codes which mean the current replica's connection is unusable, so onSystemError
     * drops that replica.
     */
    private static final Set<Integer> ERROR_CODE_CHANNEL_NEED_PROCESS = Sets.newHashSet();
    private static final Set<Integer> ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH = Sets.newHashSet();

    protected Environment environment;

    protected String storeName;

    protected String tableGroupName;

    private RetryPolicy defaultRetryPolicy;

    private RequestThrottle requestThrottle;

    private boolean reportDetailMetrics;

    private ShardAssignLocator shardLocator;

    /**
     * Replicas still to try for this request, head first. The list is refilled from the shard
     * locator only when it is empty.
     */
    private LinkedList<ServerName> storeServers = new LinkedList<>();

    /**
     * Has three states: null means this request was never marked busy, true means busy, and false
     * means marked busy and later cleared. onFinish passes the value to the throttle, null
     * included.
     */
    private Boolean busy = null;

    static {
        ERROR_CODE_CHANNEL_NEED_PROCESS.add(-1);
        ERROR_CODE_CHANNEL_NEED_PROCESS.add(ProtoMsg.EasyErrorCode.ERPC_ERROR_TIMEOUT_VALUE);
        ERROR_CODE_CHANNEL_NEED_PROCESS.add(ProtoMsg.EasyErrorCode.ERPC_ERROR_CONNECTION_CLOSED_VALUE);
        ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH.add(StoreServerErrorCode.OPERATION_ABORTED);
        ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH.add(StoreServerErrorCode.OPERATION_TIMEDOUT);
        ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH.add(StoreServerErrorCode.SHARD_NOT_OPENNED);
        ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH.add(StoreServerErrorCode.SHARD_SHUTDOWN_IN_PROGRESS);

        // every error that triggers a shard refresh is also retried
        ERROR_CODE_NEED_RETRY.addAll(ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH);
        ERROR_CODE_NEED_RETRY.add(StoreServerErrorCode.SHARD_BUSY);
        ERROR_CODE_NEED_RETRY.add(StoreServerErrorCode.DATA_IO_ERROR);
        ERROR_CODE_NEED_RETRY.add(StoreServerErrorCode.OPERATION_TRY_AGAIN);
        ERROR_CODE_NEED_RETRY.add(StoreServerErrorCode.SCHEMA_CLIENT_VERSION_EXPIRED);
        // Only SHARD_NOT_OPENNED makes the shard refresh ignore the locator's refresh-interval
        // guard.
        ERROR_CODE_NEED_IMMEDIATELY_RETRY.add(StoreServerErrorCode.SHARD_NOT_OPENNED);
    }

    StoreServerRpcCallable(String storeName, String tableGroupName, Environment environment,
                           RequestThrottle requestThrottle) {
        this.storeName = storeName;
        this.tableGroupName = tableGroupName;
        this.environment = environment;
        this.shardLocator = environment.getShardLocator(storeName);
        this.defaultRetryPolicy = environment.getDefaultRetryPolicy();
        this.requestThrottle = requestThrottle;
        // Detail metrics are reported unless the setting turns them off.
        reportDetailMetrics = environment.getConf().getBoolean("store.client.metric.report.detail", true);
    }

    @Override
    protected RequestThrottle getThrottle() {
        return requestThrottle;
    }

    @Override
    protected abstract void asyncCall(Stub stub, EasyRPCController ctrl, RpcCallback<Resp> callback) throws RpcException;

    @Override
    protected void onChannelError(ErrorCallback errorCallback) throws RpcException {
        refreshShardAssignInfo(errorCallback, false);
    }

    /**
     * Notifies the throttle only on a change into busy, so repeated busy errors across retries are
     * reported once.
     */
    private void markBusy() {
        if (busy == null || !busy) {
            this.busy = true;
            requestThrottle.markBusy(this);
        }
    }

    /**
     * Reports the end of busy only if this request is currently busy; a request never marked busy
     * stays null.
     */
    private void endBusy() {
        if (busy != null && busy) {
            this.busy = false;
            requestThrottle.markEndBusy(this);
        }
    }

    @Override
    protected void onError(Status status, Resp response, ErrorCallback errorCallback) throws RpcException {
        // A status that is not busy clears an earlier busy mark, so the throttle learns that the
        // shard answered normally again.
        if (isBusy(status.getErrorCode())) {
            markBusy();
        } else {
            endBusy();
        }
        // Example: OPERATION_TIMEDOUT drops the current replica and refreshes with the interval
        // guard in effect, while SHARD_NOT_OPENNED does the same but bypasses the guard. Codes
        // outside the set only run the callback.
        if (ERROR_CODE_ON_ERROR_SHARD_NEED_REFRESH.contains(status.getErrorCode())) {
            refreshShardAssignInfo(errorCallback,
                    ERROR_CODE_NEED_IMMEDIATELY_RETRY
                            .contains(status.getErrorCode()));
        } else {
            errorCallback.run();
        }
    }

    protected boolean isBusy(int errorCode) {
        // Both onError status codes and EasyRPC controller codes are checked here, since both
        // error paths call this method.
        return errorCode == 3
                || errorCode == StoreServerErrorCode.SHARD_BUSY
                || errorCode == ProtoMsg.EasyErrorCode.ERPC_ERROR_QUEUE_FULL_VALUE
                || errorCode == 12;
    }

    @Override
    protected void onSystemError(EasyRPCController ctrl, ErrorCallback errorCallback) throws RpcException {
        // Unlike onError, a system error that is not busy leaves an earlier busy mark in place.
        if (isBusy(ctrl.getErrorCode())) {
            markBusy();
        }
        // Timeouts, closed connections and -1 drop the replica; other system errors keep it for
        // the next attempt.
        if (ERROR_CODE_CHANNEL_NEED_PROCESS.contains(ctrl.getErrorCode())) {
            refreshShardAssignInfo(errorCallback, false);
        } else {
            errorCallback.run();
        }
    }

    @Override
    protected ServerName getRpcServerName() throws RpcException {
        // The lookup happens on the first attempt and again after refreshShardAssignInfo has
        // dropped every replica.
        if (storeServers.isEmpty()) {
            storeServers.addAll(shardLocator.getShard(tableGroupName, getShardId()).getServers());
        }
        return storeServers.get(0);
    }

    /**
     * The default throws, so any subclass whose requests reach getRpcServerName or getThrottleKey
     * must override it.
     */
    public int getShardId() {
        throw new UnsupportedOperationException("getShardId is not supported");
    }

    @Override
    public String getThrottleKey() {
        // Throttling is keyed per shard; for example, shard 7 gives the key "7".
        return getShardId() + "";
    }

    public abstract String getTableName();

    @Override
    protected boolean isRetry(Status status) {
        return ERROR_CODE_NEED_RETRY.contains(status.getErrorCode());
    }

    @Override
    protected RetryPolicy getRetryPolicy() {
        return this.defaultRetryPolicy;
    }

    private void refreshShardAssignInfo(ErrorCallback errorCallback,
                                        boolean ignoreRetryFrequencyProtection) throws RpcException {
        // drop the failed server; refresh the shard assignment only when no replica is left
        storeServers.poll();
        // Example: with replicas [A, B], a timeout on A leaves [B] and the callback runs at once.
        // A second timeout empties the list, so the callback goes to the locator's refresh, and
        // the next getRpcServerName loads the list again.
        if (storeServers.isEmpty()) {
            shardLocator.asyncRefreshShardAssignInfo(tableGroupName,
                    errorCallback, ignoreRetryFrequencyProtection);
        } else {
            errorCallback.run();
        }
    }

    @Override
    protected abstract Stub getRpcStub(EasyRPCChannel channel);

    @Override
    protected void onComplete(RequestMonitor requestMonitor, boolean success, long cost) {
        if (!reportDetailMetrics) {
            return;
        }
        // One histogram per request name, store, table and outcome, so the costs of failed
        // attempts are kept apart from successful ones.
        String metric = MetricHelper.formatMetricName("requestName", getRequestName(),
                "storeName", this.storeName,
                "tableName", getTableName(),
                "success", success ? "true" : "false");
        Histogram histogram = requestMonitor.addOrGetHistogram(metric);
        histogram.update(cost);
    }

    @Override
    protected void onFinish(Throwable throwable, RetryTracker tracker) {
        requestThrottle.markFinish(this, this.busy, throwable, tracker);
    }
}
