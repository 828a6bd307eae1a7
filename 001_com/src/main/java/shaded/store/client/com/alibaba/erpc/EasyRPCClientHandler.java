/*
 * Client-side inbound handler that matches decoded response packets to pending callbacks by their
 * chid sequence id. registerCallback stores a callback and arms a wheel-timer task for that
 * callback's timeout. Whichever comes first, a matching response in channelRead or the timer
 * firing, removes the entry and runs the callback, with null standing for a timeout. When the
 * channel goes inactive, each callback still in the map is run with null and later registrations
 * throw.
 */
package shaded.store.client.com.alibaba.erpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.channel.ChannelHandlerContext;
import shaded.blink.store.io.netty.channel.ChannelInboundHandlerAdapter;
import shaded.blink.store.io.netty.util.HashedWheelTimer;
import shaded.blink.store.io.netty.util.Timeout;
import shaded.blink.store.io.netty.util.TimerTask;

public class EasyRPCClientHandler extends ChannelInboundHandlerAdapter {

    private Logger logger = LoggerFactory.getLogger(EasyRPCClientHandler.class);

    /**
     * Keyed by sequence id; the timer task removes entries on the timer's thread while channelRead
     * removes them on the event loop, hence the concurrent map.
     */
    private final Map<Long, EasyRPCChannel.ResponsePrototypeRpcCallback> callbackMap = new ConcurrentHashMap<Long, EasyRPCChannel.ResponsePrototypeRpcCallback>();
    private HashedWheelTimer timer = null;

    private boolean isInactive = false;

    public EasyRPCClientHandler(final HashedWheelTimer timer) {
        this.timer = timer;
    }

    /**
     * Preconditions: the handler is still active and seqId is not already pending, otherwise it
     * throws. The callback's own timeout is used as milliseconds, and the resulting Timeout handle
     * is stored back on the callback.
     */
    public void registerCallback(final long seqId, final EasyRPCChannel.ResponsePrototypeRpcCallback callback) {
        if (isInactive) {
            throw new RuntimeException("Handler is inactive");
        }

        if (callbackMap.containsKey(seqId)) {
            throw new IllegalArgumentException("Callback already registered");
        }

        callbackMap.put(seqId, callback);

        TimerTask task = new TimerTask() {
            @Override
            public void run(Timeout timeout) throws Exception {
                // Removing first means a response arriving after the timeout finds no entry and is
                // only logged by channelRead; the handle is cleared before run(null) reports the
                // timeout.
                callbackMap.remove(seqId);
                callback.setTimeout(null);
                callback.run(null);
            }
        };

        Timeout timeout = timer.newTimeout(task, callback.getTimeout(), TimeUnit.MILLISECONDS);

        callback.setTimeout(timeout);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error(cause.toString(), cause);

        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Set before running the callbacks so any registerCallback made from here on throws
        // instead of waiting on a dead connection.
        isInactive = true;

        for (final EasyRPCChannel.ResponsePrototypeRpcCallback callback : callbackMap.values()) {
            callback.run(null);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        EasyAdvancePacket packet = (EasyAdvancePacket) msg;
        long chid = packet.getChid();
        // remove rather than get, so a second response with the same chid is logged instead of
        // running the callback twice.
        EasyRPCChannel.ResponsePrototypeRpcCallback callback = callbackMap.remove(chid);
        if (callback == null) {
            logger.error("not found " + "packet_id:" + chid + ", " + ctx.channel());
            return;
        }

        callback.run(packet);
    }

}
