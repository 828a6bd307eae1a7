/*
 * Routes protobuf RPC calls to a remote actor through a proxy service. Each call is wrapped in an
 * InvokeMethodReq that carries the serialized request, the target method's index and name, the
 * actor id, the worker id and a host:port worker address. The request is then sent as the proxy's
 * InvokeMethod over the underlying channel. Replies go through
 * ActorChannel.ParseInvokeResponseCallBack, which holds the caller's callback, controller and
 * response prototype.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.ActorLocation;
import com.alibaba.blink.store.protobuf.generated.FlowCommon;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;
import com.alibaba.blink.store.protobuf.generated.HoloRpcProxy;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcChannel;
import shaded.store.client.com.google.protobuf.RpcController;

public class RpcProxyChannel extends EasyRPCChannel {
    private final ActorLocation actorLocation;
    private final RpcChannel realChannel;

    public RpcProxyChannel(ActorLocation actorLocation, EasyRPCChannel realChannel) {
        super(realChannel.getChannel());
        this.actorLocation = actorLocation;
        this.realChannel = realChannel;
    }

    @Override
    public void callMethod(final Descriptors.MethodDescriptor method, final RpcController controller,
                              final Message request, final Message responsePrototype,
                              final RpcCallback<Message> done) {
        // The cast assumes every controller passed here is an EasyRPCController; any other type
        // fails with ClassCastException.
        final EasyRPCController ctrl = (EasyRPCController) controller;
        int methodId = method.getIndex();
        String methodName = method.getName();

        FlowCommon.ActorId actorId = FlowCommon.ActorId.newBuilder()
                .setHigh(actorLocation.getActorIdHigh())
                .setLow(actorLocation.getActorIdLow()).build();

        HoloActorService.InvokeMethodReq req = HoloActorService.InvokeMethodReq.newBuilder()
            .setArgs(request.toByteString()).setActorId(actorId).setMethodId(methodId)
            .setMethodName(methodName).setWorkerId(actorLocation.getWorkerId())
            .setWorkerAddr(actorLocation.getHostname() + ":" + actorLocation.getPort()).build();

        // An empty instance that serves only as the response prototype for the InvokeMethod reply.
        HoloActorService.InvokeMethodResp resp = HoloActorService.InvokeMethodResp.newBuilder().getDefaultInstanceForType();

        Descriptors.MethodDescriptor realMethod = HoloRpcProxy.ProxyService.getDescriptor().findMethodByName("InvokeMethod");
        RpcCallback<Message> realDone = new ActorChannel.ParseInvokeResponseCallBack(actorLocation.getWorkerId(), done,
                ctrl, responsePrototype);

        // done is null表示同步调用
        if (done == null) {
            super.callMethod(realMethod, ctrl, req, resp, null);
            // With no caller callback, the reply is read from the controller after the synchronous
            // call and run through the same parsing callback, so both paths decode it the same
            // way.
            realDone.run(ctrl.getResponse());
        } else {
            super.callMethod(realMethod, ctrl, req, resp, realDone);
        }
    }
}
