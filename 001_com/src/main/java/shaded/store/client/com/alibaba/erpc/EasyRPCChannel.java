/*
 * Sends protobuf RPC calls over a netty channel and completes each call when its reply arrives,
 * its timer fires or the connection closes. callMethod numbers the call, builds the header and
 * packet, and registers a ResponsePrototypeRpcCallback with the pipeline's EasyRPCClientHandler
 * before writing. The callback then either fills the controller and releases the waiting caller,
 * or hands the response to done. The controller and the callback are shared between the calling
 * thread and the thread that completes the call.
 */
package shaded.store.client.com.alibaba.erpc;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.channel.Channel;
import shaded.blink.store.io.netty.util.Timeout;
import shaded.store.client.com.google.protobuf.ByteString;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcChannel;
import shaded.store.client.com.google.protobuf.RpcController;

/**
 * Calls a service method over a netty channel opened by EasyRPCClient. The controller must be an
 * EasyRPCController; it carries the timeout, and the error code on failure (the server's, or 3 for
 * a timeout, 5 for a closed connection). With done == null the call blocks and the reply is left
 * in the controller's response.
 */
public class EasyRPCChannel implements RpcChannel {

    private static final Logger logger = LoggerFactory.getLogger(EasyRPCChannel.class);

    /**
     * Replies are matched by the 32-bit chid alone, so chids are unique over all channels.
     */
    private static final AtomicLong CHID = new AtomicLong();

    private final Channel channel;

    public EasyRPCChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public void callMethod(Descriptors.MethodDescriptor method, RpcController controller, Message request,
                           Message responsePrototype, RpcCallback<Message> done) {
        // Any other RpcController type fails here with a ClassCastException, before a chid is
        // taken.
        EasyRPCController ctrl = (EasyRPCController) controller;
        // The counter is masked to its low 32 bits, so chids run from 0 to 4294967295. The first
        // call in the process gets 1.
        long chid = CHID.incrementAndGet() & 0xFFFFFFFFL;
        // The chid is stored on the controller so the timeout message and the failure log can
        // quote it.
        ctrl.setChid(chid);

        // The wire method name is "method::service", for example "get::Store" for method get of
        // service Store.
        ProtoMsg.EasyRpcMsgHeader.Builder header = ProtoMsg.EasyRpcMsgHeader.newBuilder()
                .setMethod(method.getName() + "::" + method.getService().getName())
                .setTimeout(ctrl.getTimeout())
                .setEnableTrace(ctrl.isEnableTrace());
        // The token is sent as UTF-8 bytes, and only when the controller has one.
        if (ctrl.getToken() != null) {
            header.setToken(ByteString.copyFromUtf8(ctrl.getToken()));
        }
        EasyAdvancePacket packet = new EasyAdvancePacket(chid, EasyServiceMethod.makeCodeId(method), header.build(), request);

        // Only blocking calls (done == null) need a latch. Asynchronous calls return as soon as
        // the packet is written.
        CountDownLatch latch = done == null ? new CountDownLatch(1) : null;
        ResponsePrototypeRpcCallback callback = new ResponsePrototypeRpcCallback(ctrl, responsePrototype, done, latch);
        // A pipeline without the handler is treated as a closed channel.
        EasyRPCClientHandler handler = channel.pipeline().get(EasyRPCClientHandler.class);
        try {
            if (handler == null) {
                throw new IllegalStateException("channel closed");
            }
            // The callback is registered before the write, so a reply that arrives quickly still
            // finds it.
            handler.registerCallback(chid, callback);
        } catch (RuntimeException e) {
            // Running with null fails the call at once: with a timeout code while the channel is
            // active, otherwise with the closed-connection code. It also releases the latch or
            // calls done, so returning here leaves nothing pending.
            callback.run(null);
            return;
        }
        channel.writeAndFlush(packet);

        if (latch != null) {
            try {
                // Waits until the callback counts down, whether on a reply, a timeout or a close.
                latch.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see it, and the
                // controller is marked failed with the sync-call error code.
                Thread.currentThread().interrupt();
                ctrl.setFailed("interrupted", ProtoMsg.EasyErrorCode.ERPC_ERROR_SYN_CALL_VALUE);
            }
        }
    }

    /**
     * Completes one call from its reply packet, or from null on timeout or a closed connection.
     * Runs at most once: a closed connection and the timer may both fire it.
     */
    public class ResponsePrototypeRpcCallback implements RpcCallback<EasyAdvancePacket> {

        private final EasyRPCController ctrl;
        private final Message responsePrototype;
        private final RpcCallback<Message> done;
        private final CountDownLatch latch;
        /**
         * Set by the first run only, so a later run from the timer or a close does nothing.
         */
        private final AtomicBoolean finished = new AtomicBoolean();
        /**
         * Volatile so that run sees a Timeout stored by another thread.
         */
        private volatile Timeout timeout;

        ResponsePrototypeRpcCallback(EasyRPCController ctrl, Message responsePrototype,
                                     RpcCallback<Message> done, CountDownLatch latch) {
            this.ctrl = ctrl;
            this.responsePrototype = responsePrototype;
            this.done = done;
            this.latch = latch;
        }

        /**
         * The controller's timeout in milliseconds, as the timeout message reports it.
         */
        public long getTimeout() {
            return ctrl.getTimeout();
        }

        public void setTimeout(Timeout timeout) {
            this.timeout = timeout;
        }

        @Override
        public void run(EasyAdvancePacket packet) {
            if (!finished.compareAndSet(false, true)) {
                return;
            }
            // Cancels the pending timer once the call has completed some other way.
            Timeout t = timeout;
            if (t != null) {
                t.cancel();
            }
            Message response = null;
            // A null packet means no reply. An active channel means the wait timed out; an
            // inactive one means the connection closed.
            if (packet == null) {
                if (channel.isActive()) {
                    ctrl.setFailed("timeout after " + ctrl.getTimeout() + " ms, chid:" + ctrl.getChid(),
                            ProtoMsg.EasyErrorCode.ERPC_ERROR_TIMEOUT_VALUE);
                } else {
                    ctrl.setFailed("connection closed: " + channel,
                            ProtoMsg.EasyErrorCode.ERPC_ERROR_CONNECTION_CLOSED_VALUE);
                }
            } else if (packet.DecodeHeader() != null && packet.getFlag() == 1L) {
                // Flag 1 marks an error reply, whose body is an EasyErrorMsg with the server's
                // code and text.
                ProtoMsg.EasyErrorMsg error = (ProtoMsg.EasyErrorMsg) packet.DecodeMessage(
                        ProtoMsg.EasyErrorMsg.getDefaultInstance());
                // An error body that cannot be decoded fails with the decode-packet code and no
                // message.
                if (error == null) {
                    ctrl.setFailed(null, ProtoMsg.EasyErrorCode.ERPC_ERROR_DECODE_PACKET_VALUE);
                } else {
                    ctrl.setFailed(error.getErrorMsg(), error.getErrorCode());
                }
            } else {
                // A normal reply is parsed into the type of the response prototype. If parsing
                // fails, the response is null and the call fails.
                response = packet.DecodeMessage(responsePrototype);
                if (response == null) {
                    ctrl.setFailed(null, ProtoMsg.EasyErrorCode.ERPC_ERROR_DECODE_PACKET_VALUE);
                }
            }
            if (ctrl.failed()) {
                logger.debug("call failed, chid:" + ctrl.getChid() + ", " + ctrl.errorText());
            }
            // done receives null on every failure. A blocking caller finds the response on the
            // controller once the latch is released.
            if (done != null) {
                done.run(response);
            } else {
                ctrl.setResponse(response);
                latch.countDown();
            }
        }
    }
}
