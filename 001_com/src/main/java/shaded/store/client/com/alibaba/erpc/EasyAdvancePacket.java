package shaded.store.client.com.alibaba.erpc;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.buffer.ByteBuf;
import shaded.store.client.com.google.protobuf.ByteString;
import shaded.store.client.com.google.protobuf.CodedInputStream;
import shaded.store.client.com.google.protobuf.CodedOutputStream;
import shaded.store.client.com.google.protobuf.Message;

/**
 * One erpc frame. The 32-byte head is the one EasyRPCDecoder reads: magic "AnEt" (0x416E4574), chid, pcode
 * (bit 0x8000 always set), datalen (16 + payload), then chidHigh at byte 24 and the packet version
 * at byte 29. The payload is the flag (varint, 1 = error reply with an EasyErrorMsg body), the
 * EasyRpcMsgHeader (length-delimited) and the body message.
 */
public class EasyAdvancePacket {

    private static final Logger logger = LoggerFactory.getLogger(EasyAdvancePacket.class);

    /**
     * Below 2^31, so the int cast in EncodeMessage keeps its value.
     */
    static final long MAGIC = 1097745780L;
    static final long PCODE_FLAG = 0x8000L;

    private long chid;
    private long chidHigh;
    private long pcode;
    private byte packetVersion;
    private byte[] data;

    private long flag;
    private ProtoMsg.EasyRpcMsgHeader header;
    /**
     * -1 until DecodeHeader succeeds; the body starts at this offset of data.
     */
    private int bodyOffset = -1;

    /**
     * Fields are filled by the setters, as when a frame is read off the wire.
     */
    public EasyAdvancePacket() {
    }

    /**
     * A request: the client's chid and pcode, the header and the request message.
     */
    EasyAdvancePacket(long chid, long pcode, ProtoMsg.EasyRpcMsgHeader header, Message body) {
        this.chid = chid;
        this.pcode = pcode;
        // A request always carries flag 0.
        this.data = encodePayload(0L, header, body);
    }

    /**
     * The reply to a request: same chid and pcode; flag 1 marks an error reply. The trace, when
     * given, travels in the header's extheader.
     */
    public EasyAdvancePacket(EasyAdvancePacket request, long flag, ProtoMsg.EasyTraceInfo trace, Message body) {
        this.chid = request.getChid();
        // chidHigh and the version are copied so that the reply's head matches the request's.
        this.chidHigh = request.chidHigh;
        this.pcode = request.getPcode();
        this.packetVersion = request.packetVersion;
        // The reply header holds nothing but the optional trace.
        ProtoMsg.EasyRpcMsgHeader.Builder header = ProtoMsg.EasyRpcMsgHeader.newBuilder();
        if (trace != null) {
            header.setExtheader(trace.toByteString());
        }
        this.data = encodePayload(flag, header.build(), body);
    }

    private static byte[] encodePayload(long flag, ProtoMsg.EasyRpcMsgHeader header, Message body) {
        try {
            ByteString.Output out = ByteString.newOutput();
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            // The order is flag, header length, header, then body; DecodeHeader reads in the same
            // order. The body has no length prefix and runs to the end of data.
            cos.writeUInt64NoTag(flag);
            cos.writeUInt32NoTag(header.getSerializedSize());
            header.writeTo(cos);
            body.writeTo(cos);
            cos.flush();
            return out.toByteString().toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void EncodeMessage(ByteBuf out) {
        out.writeInt((int) MAGIC);
        // Only the low 32 bits of chid are written.
        out.writeInt((int) chid);
        // The flag bit is set only on the wire; the stored pcode keeps its value.
        out.writeInt((int) (pcode | PCODE_FLAG));
        // datalen counts the 16 head bytes after itself (8 + 4 + 1 + 1 + 2) plus the payload: a
        // 100-byte payload gives 116.
        out.writeInt(16 + data.length);
        // Bytes 16 to 23 are zero.
        out.writeLong(0L);
        out.writeInt((int) chidHigh);
        out.writeByte(0);
        // Byte 28 is zero and byte 29 the version; the short fills bytes 30 and 31 to make the
        // 32-byte head.
        out.writeByte(packetVersion);
        out.writeShort(0);
        out.writeBytes(data);
    }

    /**
     * Reads the flag and the header of the payload; null if they do not parse.
     */
    public ProtoMsg.EasyRpcMsgHeader DecodeHeader() {
        // Parsed once and cached; after a failure the header stays null, so the next call tries
        // again.
        if (header == null) {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                flag = in.readUInt64();
                // The limit confines the header parse to its declared length so it does not run
                // into the body.
                int limit = in.pushLimit(in.readRawVarint32());
                header = ProtoMsg.EasyRpcMsgHeader.parseFrom(in);
                in.popLimit(limit);
                // Bytes read so far: flag, length and header, e.g. 1 + 1 + 10 gives offset 12.
                bodyOffset = in.getTotalBytesRead();
            } catch (Exception e) {
                logger.error("decode header error, chid:" + chid, e);
                return null;
            }
        }
        return header;
    }

    /**
     * Parses the body as the prototype's type; null if it does not parse.
     */
    public Message DecodeMessage(Message prototype) {
        if (DecodeHeader() == null) {
            return null;
        }
        try {
            // The body runs from bodyOffset to the end of data.
            return prototype.newBuilderForType().mergeFrom(data, bodyOffset, data.length - bodyOffset).build();
        } catch (Exception e) {
            logger.error("decode message error, chid:" + chid, e);
            return null;
        }
    }

    /**
     * 1 for an error reply; read with the header.
     */
    long getFlag() {
        return flag;
    }

    public long getChid() {
        return chid;
    }

    public void setChid(long chid) {
        this.chid = chid;
    }

    public long getPcode() {
        return pcode;
    }

    public void setPcode(long pcode) {
        this.pcode = pcode;
    }

    public void setChidHigh(long chidHigh) {
        this.chidHigh = chidHigh;
    }

    public void setPacketVersion(byte packetVersion) {
        this.packetVersion = packetVersion;
    }

    public void SetPacketVersion(int packetVersion) {
        // Only the low 8 bits are kept: 257 becomes 1.
        this.packetVersion = (byte) packetVersion;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // A header already decoded stays cached after new data is set.
        this.data = data;
    }
}
