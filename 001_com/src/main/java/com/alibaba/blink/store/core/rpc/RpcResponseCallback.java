/*
 * Handles the completion of one asynchronous RPC attempt. The response is first checked for a
 * transport-level error on the controller, then for a business error that the RpcCallable parses
 * from the response, and only then delivered to the client future. Error paths either schedule a
 * retry through the RpcCaller or hand an ErrorCallback to the RpcCallable. Whatever the outcome,
 * the connection taken for the attempt is returned to the RpcCaller once handling ends.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.common.Pair;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.alibaba.erpc.ProtoMsg;
import shaded.store.client.com.google.protobuf.RpcCallback;

@InterfaceAudience.Internal
public class RpcResponseCallback<Resp, Stub , Result> implements RpcCallback<Resp> {
    private static Logger LOG = LoggerFactory.getLogger(RpcResponseCallback.class);

    private RpcCaller rpcCaller;
    private EasyRPCController ctrl;
    private RpcCallable<Resp, Stub, Result> rpcCallable;
    private CompletableFuture<Resp> clientFuture;
    private RetryTracker retryTracker;
    /**
     * Left is the server the attempt went to and right is the channel; the server name is also
     * passed into error callbacks.
     */
    private Pair<ServerName, EasyRPCChannel> channelPair;
    private long startTime;

    RpcResponseCallback(RpcCaller rpcCaller, EasyRPCController ctrl, RpcCallable<Resp, Stub, Result> rpcCallable,
                        CompletableFuture<Resp> clientFuture, RetryTracker retryTracker,
                        Pair<ServerName, EasyRPCChannel> channelPair, long startTime) {
        this.rpcCaller = rpcCaller;
        this.ctrl = ctrl;
        this.rpcCallable = rpcCallable;
        this.clientFuture = clientFuture;
        this.retryTracker = retryTracker;
        this.channelPair = channelPair;
        this.startTime = startTime;
    }

    @Override
    public void run(Resp resp) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("request {}, ctrl {} finished", this.rpcCallable.getRequestInstance(), this.ctrl.getChid());
        }
        // 1. 检查有无系统错误
        // 2. 检查有无业务错误
        // 3. 发送正确结果
        try {
            // 1. 检查有无系统错误
            if (ProtoMsg.EasyErrorCode.ERPC_ERROR_NONE_VALUE != this.ctrl.getErrorCode()) {
                this.onSystemError(this.ctrl);
                return;
            }
            // 2. 检查有无业务错误
            Status status = rpcCallable.parseRpcController(resp);
            if (RpcCallable.RPC_SUCCESS_CODE != status.getErrorCode()) {
                this.onError(status, resp);
                return;
            }

            // 3. 发送正确结果
            this.clientFuture.complete(resp);
            this.rpcCallable.onComplete(
                rpcCaller.getRequestMonitor(), true, System.currentTimeMillis() - startTime);
        } finally {
            // Runs on every path, including the early returns and exceptions, so the connection
            // goes back even after a retry has been scheduled.
            this.rpcCaller.releaseConnection(channelPair.getLeft(), channelPair.getRight());
        }
    }

    private void onSystemError(EasyRPCController ctrl) {
        Status status = new Status();
        status.setErrorCode(ctrl.getErrorCode());
        status.setErrorMessage(ctrl.errorText());
        Throwable throwable = new RpcException(status);
        try {
            // Queue-full and push-workitem errors are retried via retryEnvironmentFail without
            // calling onComplete or the callable's error handler. The warning is logged only once
            // the tracker's retried count exceeds 5.
            if (status.getErrorCode() == ProtoMsg.EasyErrorCode.ERPC_ERROR_QUEUE_FULL_VALUE ||
                status.getErrorCode() == ProtoMsg.EasyErrorCode.ERPC_ERROR_PUSH_WORKITEM_VALUE) {
                // 请求队列满则稍微等待一段时间再重试
                this.rpcCaller.retryEnvironmentFail(rpcCallable, clientFuture, retryTracker);
                if (retryTracker.getRetriedCount() > 5) {
                    LOG.warn("Rpc server queue full, retrying...");
                }
            } else {
                LOG.info("Rpc system error " + ctrl.getErrorCode() + " " + ctrl.errorText() +
                    " for " + this.rpcCallable.getRequest().toString());
                // Other system errors end the environment-failure streak and record a failed
                // attempt. The callable then decides the next step through an ErrorCallback that
                // carries the RpcException and the server name.
                this.retryTracker.resetEnvironmentFailCount();
                this.rpcCallable.onComplete(
                    rpcCaller.getRequestMonitor(), false, System.currentTimeMillis() - startTime);
                this.rpcCallable.onSystemError(
                    ctrl,
                    new ErrorCallback<Resp, Stub, Result>(
                        rpcCaller, rpcCallable, clientFuture,
                        retryTracker, throwable, channelPair.getLeft()));
            }
        } catch (RpcException e) {
            LOG.error("request {}, ctrl {} onSystemError failed, msg= {}",
                this.rpcCallable.getRequestInstance(), this.ctrl.getChid(), e);
        }
    }

    private void onError(Status status, Resp resp) {
        // Statuses the callable will not retry fail through withoutRetry with an
        // RpcDoNotRetryException, skipping the failure record that the retry path makes.
        if (!this.rpcCallable.isRetry(status)) {
            Throwable throwable = new RpcDoNotRetryException(status);
            this.rpcCaller.withoutRetry(
                rpcCallable, this.clientFuture, this.retryTracker, throwable, this.channelPair.getLeft());
            return;
        }
        // A retryable business error also ends the environment-failure streak before the
        // callable's onError receives the status, the response and an ErrorCallback.
        this.retryTracker.resetEnvironmentFailCount();
        Throwable throwable = new RpcException(status);
        try {
            this.rpcCallable.onComplete(
                rpcCaller.getRequestMonitor(), false, System.currentTimeMillis() - startTime);
            this.rpcCallable.onError(
                status,
                resp,
                new ErrorCallback<Resp, Stub, Result>(
                    rpcCaller, rpcCallable, clientFuture,
                    retryTracker, throwable, channelPair.getLeft()));
        } catch (RpcException e) {
            LOG.error("request {}, ctrl {} onError failed, msg= {}",
                this.rpcCallable.getRequestInstance(), this.ctrl.getChid(), e);
        }
    }
}
