/*
 * Per-call RPC controller holding error state, token, trace flag and timeout for one request.
 * Built on the server with a channel context and request packet, it writes exactly one reply:
 * whichever of setFailed or setResponse runs first sends an error packet or a response packet, and
 * the replyed flag silences any later call. Built with the no-argument constructor it only records
 * state and writes nothing.
 */
package shaded.store.client.com.alibaba.erpc;

import shaded.blink.store.io.netty.channel.ChannelHandlerContext;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcController;

public class EasyRPCController implements RpcController {

    private String errorMessage;
    private String token;
    /**
     * Default used until the server handler copies the header's timeout in; reset restores it.
     */
    private int timeout = 5000;
    private int errorCode;
    private boolean failed;
    private boolean enableTrace;
    /**
     * Ensures at most one reply packet per request, whichever of setFailed or setResponse comes
     * first.
     */
    private boolean replyed = false;
    private EasyAdvancePacket request;
    private ChannelHandlerContext ctx;

    private Message response;
    private long chid = 0;

    public EasyRPCController() {
    }

    public EasyRPCController(ChannelHandlerContext ctx, EasyAdvancePacket request) {
        this.ctx = ctx;
        this.request = request;
    }

    @Override
    public String errorText() {
        return errorMessage;
    }

    @Override
    public boolean failed() {
        return failed;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void notifyOnCancel(final RpcCallback<Object> rpcCallBack) {

    }

    @Override
    public void reset() {
        errorMessage = null;
        token = null;
        failed = false;
        enableTrace = false;
        errorCode = 0;
        response = null;
        timeout = 5000;
    }

    @Override
    public void setFailed(final String reason) {
        setFailed(reason, 0);
    }

    @Override
    public void startCancel() {

    }

    /**
     * An errcode of 0 becomes -1 so a failed call never reports 0, e.g. setFailed("x") gives code
     * -1 with message "x". A null errStr is replaced by the name of the EasyErrorCode constant for
     * the code, as when the server handler passes null with a decode error value.
     */
    void setFailed(String errStr, int errcode) {
        failed = true;
        errorCode = (errcode != 0 ? errcode : -1);
        if (errStr == null) {
            errStr = ProtoMsg.EasyErrorCode.valueOf(errorCode).name();
        }
        errorMessage = errStr;

        if (request != null && !this.replyed) {
            this.replyed = true;
            ProtoMsg.EasyErrorMsg.Builder builder = ProtoMsg.EasyErrorMsg.newBuilder();
            builder.setErrorCode(this.errorCode);
            if (this.errorMessage != null) {
                builder.setErrorMsg(this.errorMessage);
            }

            // Error replies pass 1L where setResponse passes 0L, and also force packet version 0.
            EasyAdvancePacket apacket = new EasyAdvancePacket(request, 1L, null, builder.build());
            apacket.SetPacketVersion(0);
            ctx.writeAndFlush(apacket);
        }
    }

    public boolean isEnableTrace() {
        return enableTrace;
    }

    public void setEnableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Message getResponse() {
        return response;
    }

    public void setResponse(Message response) {
        this.response = response;

        // Only server-side controllers, which have a request, write anything here.
        if (request != null && !this.replyed) {
            this.replyed = true;
            ProtoMsg.EasyTraceInfo traceInfo = null;
            // With tracing on, an empty trace-info message is attached; otherwise null is passed.
            if (this.enableTrace) {
                ProtoMsg.EasyTraceInfo.Builder builder = ProtoMsg.EasyTraceInfo.newBuilder();
                traceInfo = builder.build();
            }

            EasyAdvancePacket apacket = new EasyAdvancePacket(request, 0L, traceInfo, this.response);
            ctx.writeAndFlush(apacket);
        }
    }

    public void setChid(long chid) {
        this.chid = chid;
    }

    public long getChid() {
        return this.chid;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
