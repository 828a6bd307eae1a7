/*
 * Server-side inbound handler that turns each decoded packet into a service call. It decodes the
 * RPC header, finds the method by numeric pcode or by the header's method name, and rejects the
 * call when the method's pool queue is at its limit. It then decodes the body with the method's
 * request prototype and copies trace flag, token and timeout into a per-request EasyRPCController.
 * The work item is queued on the pool or run on the event loop; every rejection replies via
 * setFailed with its own error code.
 */
package shaded.store.client.com.alibaba.erpc;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.channel.ChannelHandlerContext;
import shaded.blink.store.io.netty.channel.ChannelInboundHandlerAdapter;
import shaded.store.client.com.google.protobuf.Message;

public class EasyRPCServerHandler extends ChannelInboundHandlerAdapter {

    private Logger logger = LoggerFactory.getLogger(EasyRPCServerHandler.class);
    /**
     * The same map instances EasyRPCServer fills in registerService.
     */
    Map<String, EasyServiceMethod> rpcCallMap;
    Map<String, EasyServiceMethod> rpcCallNameMap;

    public EasyRPCServerHandler(Map<String, EasyServiceMethod> map, Map<String, EasyServiceMethod> nameMap) {
        rpcCallMap = map;
        rpcCallNameMap = nameMap;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error(cause.toString(), cause);
        ctx.disconnect();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        EasyAdvancePacket packet = (EasyAdvancePacket) msg;

        ProtoMsg.EasyRpcMsgHeader header = packet.DecodeHeader();
        EasyRPCController ctrl = new EasyRPCController(ctx, packet);

        if (header == null) {
            logger.error("decode header error:" + ctx.channel());
            ctrl.setFailed(null, ProtoMsg.EasyErrorCode.ERPC_ERROR_DECODE_HEADER_VALUE);
            return;
        }

        String pcode = String.valueOf(packet.getPcode());
        String method = header.getMethod();
        // pcode 65537 (service id 1, method id 1) looks up "65537" in the numeric map; pcode 0
        // looks up the header's method name such as "Get::Store".
        EasyServiceMethod serviceMethod = packet.getPcode() > 0 ? rpcCallMap.get(pcode) : this.rpcCallNameMap.get(method);
        if (serviceMethod == null) {
            String info = "pcode:" + pcode + ", method:" + method;
            logger.error("can not find the rpccall:" + ctx.channel() + ", " + info);
            ctrl.setFailed("can not find the rpccall:" + info, ProtoMsg.EasyErrorCode.ERPC_ERROR_METHOD_NOT_FOUND_VALUE);
            return;
        }

        EasyThreadPool tp = serviceMethod.getTp();
        // Checked before decoding the body so a full pool costs no parsing; it is a snapshot, and
        // push itself never refuses an item.
        if (tp != null && tp.isQueueFull()) {
            logger.error("QueueFull:" + ctx.channel() + tp.detailString());
            ctrl.setFailed(tp.detailString(), ProtoMsg.EasyErrorCode.ERPC_ERROR_QUEUE_FULL_VALUE);
            return;
        }

        Message prototype = serviceMethod.getService().getRequestPrototype(serviceMethod.getMethod()).getDefaultInstanceForType();
        Message body = packet.DecodeMessage(prototype);

        if (body == null) {
            logger.error("decode error:" + ctx.channel() + ", method:" + method);
            ctrl.setFailed(null, ProtoMsg.EasyErrorCode.ERPC_ERROR_DECODE_PACKET_VALUE);
            return;
        }

        ctrl.setEnableTrace(header.getEnableTrace());
        ctrl.setToken(header.getToken().toStringUtf8());
        ctrl.setTimeout(header.getTimeout());

        EasyWorkItemRequest item = new EasyWorkItemRequest(serviceMethod, ctrl, body);
        // Without a pool the service runs on the Netty event loop thread, delaying other channels
        // served by that loop until it returns.
        if (tp != null) {
            tp.push(item);
        } else {
            item.run();
        }
    }

}
