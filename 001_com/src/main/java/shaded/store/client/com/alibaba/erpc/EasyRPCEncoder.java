/*
 * Outbound encoder that lets each EasyAdvancePacket write its own wire form into the buffer Netty
 * supplies; it is the write-side counterpart of EasyRPCDecoder in the server pipeline.
 */
package shaded.store.client.com.alibaba.erpc;

import shaded.blink.store.io.netty.buffer.ByteBuf;
import shaded.blink.store.io.netty.channel.ChannelHandlerContext;
import shaded.blink.store.io.netty.handler.codec.MessageToByteEncoder;

public class EasyRPCEncoder extends MessageToByteEncoder<EasyAdvancePacket> {

    @Override
    protected void encode(ChannelHandlerContext ctx, EasyAdvancePacket msg, ByteBuf out) throws Exception {
        msg.EncodeMessage(out);
    }

}
