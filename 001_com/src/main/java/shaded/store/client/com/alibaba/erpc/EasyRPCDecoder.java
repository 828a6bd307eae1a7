/*
 * Netty frame decoder that turns the byte stream into EasyAdvancePacket objects. Each frame starts
 * with a 32-byte header whose fields are read at fixed offsets without moving the reader index.
 * The loop emits as many complete frames as the buffer holds and stops at a partial one, leaving
 * its bytes for the next call. A wrong magic, a length out of range or a pcode lacking the flag
 * bit throws, which reaches the pipeline's exceptionCaught.
 */
package shaded.store.client.com.alibaba.erpc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.buffer.ByteBuf;
import shaded.blink.store.io.netty.channel.ChannelHandlerContext;
import shaded.blink.store.io.netty.handler.codec.ByteToMessageDecoder;

public class EasyRPCDecoder extends ByteToMessageDecoder {

    private Logger logger = LoggerFactory.getLogger(EasyRPCDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // All header fields lie within the first 32 bytes, so nothing is read until that many are
        // available.
        while (in.readableBytes() >= 32) {
            final int ripos = in.readerIndex();
            long magic = in.getUnsignedInt(ripos);
            long pcode = in.getUnsignedInt(ripos + 8);
            long datalen = in.getUnsignedInt(ripos + 12);

            if ((magic != EasyAdvancePacket.MAGIC)
                    || (datalen < 16L)
                    || (datalen > 1073741823L)
                    || ((pcode & EasyAdvancePacket.PCODE_FLAG) == 0)) {
                String str = "flag:" + Long.toHexString(magic) + ", len:" + datalen + ", pcode:" + Long.toHexString(pcode);
                logger.error(str);
                throw new Exception(str);
            }

            // datalen counts every byte after the first 16: datalen 116 means a 132-byte frame
            // whose payload is the 100 bytes from offset 32. Breaking here leaves the reader index
            // unchanged, so the header is read again once more bytes arrive.
            if (in.readableBytes() < datalen + 16L) {
                break;
            }

            EasyAdvancePacket packet = new EasyAdvancePacket();
            packet.setChid(in.getUnsignedInt(ripos + 4));
            // The flag bit is stripped so the stored pcode matches the numeric codes the server
            // registers.
            packet.setPcode(pcode & (~EasyAdvancePacket.PCODE_FLAG));
            packet.setChidHigh(in.getUnsignedInt(ripos + 24));
            packet.setPacketVersion(in.getByte(ripos + 29));

            packet.setData(new byte[(int) (datalen - 16L)]);
            in.getBytes(ripos + 32, packet.getData());
            // The reader index moves only after the payload is copied, and it skips the whole
            // frame.
            in.skipBytes((int) (datalen + 16L));

            logger.debug("chid:" + packet.getChid() + ", datalen:" + datalen);

            out.add(packet);
        }
    }

}
