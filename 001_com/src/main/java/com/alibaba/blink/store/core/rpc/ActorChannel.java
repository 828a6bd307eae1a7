/*
 * Wraps a protobuf call to an actor so that it travels as one InvokeMethod request on the
 * underlying EasyRPC channel. callMethod packs the caller's request bytes, the method index and
 * name, the actor id and the worker id into an InvokeMethodReq. ParseInvokeResponseCallBack turns
 * the InvokeMethodResp back into the caller's response type. The controller passed in must be an
 * EasyRPCController, because the channel and the callback record failures on it, and for calls
 * without a callback they also record the result there.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.ActorLocation;
import com.alibaba.blink.store.protobuf.generated.FlowCommon;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;

import org.apache.commons.lang3.exception.ExceptionUtils;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcChannel;
import shaded.store.client.com.google.protobuf.RpcController;

/**
 * Used to call actor method. The service name and method name in request should be fixed to
 * "ActorService" and "InvokeMethod" respectively. The req and resp will be set. The final
 * response will be parsed from resp.response();
 */
public class ActorChannel extends EasyRPCChannel {
	private final RpcChannel realChannel;
	private final ActorLocation actorLocation;

	public ActorChannel(ActorLocation actorLocation, EasyRPCChannel realChannel) {
		// The base class gets the wrapped channel's underlying channel, so super.callMethod sends
		// over the same connection.
		super(realChannel.getChannel());
		this.actorLocation = actorLocation;
		this.realChannel = realChannel;
	}

	@Override
	public void callMethod(Descriptors.MethodDescriptor method, RpcController controller,
						   Message request, Message response, RpcCallback<Message> done) {

		EasyRPCController easyRPCController = (EasyRPCController) controller;

		// Build req
		final int methodId = method.getIndex();
		final String methodName = method.getName();

		FlowCommon.ActorId actorId = FlowCommon.ActorId.newBuilder()
			.setHigh(actorLocation.getActorIdHigh())
			.setLow(actorLocation.getActorIdLow())
			.build();

		HoloActorService.InvokeMethodReq req = HoloActorService.InvokeMethodReq.newBuilder()
			.setArgs(request.toByteString())
			.setActorId(actorId)
			.setMethodId(methodId)
			.setMethodName(methodName)
			.setWorkerId(actorLocation.getWorkerId())
			.build();

		// The default instance only serves as the response prototype for InvokeMethod; the
		// caller's own response message is parsed later from the bytes inside it.
		final HoloActorService.InvokeMethodResp resp = HoloActorService.InvokeMethodResp.getDefaultInstance();
		final Descriptors.MethodDescriptor realMethod = HoloActorService
			.ActorService.getDescriptor()
			.findMethodByName("InvokeMethod");

		RpcCallback<Message> realCallback = new ParseInvokeResponseCallBack(
			actorLocation.getWorkerId(), done, easyRPCController, response);
		// With no user callback, the base call is issued without a callback, and the response the
		// controller then holds is parsed at once, so the parsed result ends up stored back on the
		// controller through setResponse.
		if (done == null) {
			super.callMethod(realMethod, easyRPCController, req, resp, null);
			realCallback.run(easyRPCController.getResponse());
		} else {
			super.callMethod(realMethod, easyRPCController, req, resp, realCallback);
		}
	}

	public static class ParseInvokeResponseCallBack implements RpcCallback<Message> {
		private final RpcCallback<Message> userCallback;
		private final EasyRPCController rpcController;
		private final Message userRespPrototype;
		private final long workerId;
		private Message finalResult;

		public ParseInvokeResponseCallBack(long workerId, RpcCallback<Message> userCallback,
										   EasyRPCController rpcController, Message userRespPrototype) {
			this.workerId = workerId;
			this.userCallback = userCallback;
			this.rpcController = rpcController;
			this.userRespPrototype = userRespPrototype;
		}

		@Override
		public void run(Message message) {
			// A controller that has already failed skips parsing. A status other than kOk, or
			// response bytes that cannot be merged, mark it failed with the worker id. In every
			// failure case finalResult stays null, so the user callback receives null and the
			// error shows only on the controller.
			HoloActorService.InvokeMethodResp msg = (HoloActorService.InvokeMethodResp) message;
			if (!rpcController.failed()) {
				if (msg.getStatus().getCode() != FlowCommon.Code.kOk) {
					rpcController.setFailed(
						"Invoke method failed on worker " + workerId + " with msg " + msg.getStatus().getMsg());
				} else {
					try {
						finalResult = userRespPrototype
							.newBuilderForType()
							.mergeFrom(msg.getResponse())
							.build();
					} catch (Exception e) {
						rpcController.setFailed("Invoke method failed on worker " + workerId +
							" : deserialize response failed: " + ExceptionUtils.getStackTrace(e));
					}
				}
			}
			if (userCallback != null) {
				userCallback.run(finalResult);
			} else {
				rpcController.setResponse(finalResult);
			}

		}
	}
}
