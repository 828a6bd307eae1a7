/*
 * Opens erpc client connections, each with its own NIO event loop group and a pipeline of encoder,
 * decoder and EasyRPCClientHandler. A HashedWheelTimer, created lazily, is shared by every handler
 * for call timeouts. Open groups are tracked so stop can shut them all down. A group is dropped
 * from the set by itself when its channel closes.
 */
package shaded.store.client.com.alibaba.erpc;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.bootstrap.Bootstrap;
import shaded.blink.store.io.netty.channel.Channel;
import shaded.blink.store.io.netty.channel.ChannelInitializer;
import shaded.blink.store.io.netty.channel.ChannelOption;
import shaded.blink.store.io.netty.channel.EventLoopGroup;
import shaded.blink.store.io.netty.channel.nio.NioEventLoopGroup;
import shaded.blink.store.io.netty.channel.socket.SocketChannel;
import shaded.blink.store.io.netty.channel.socket.nio.NioSocketChannel;
import shaded.blink.store.io.netty.util.HashedWheelTimer;
import shaded.blink.store.io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Opens erpc channels to servers. Each channel has its own event loop threads and shares the
 * client's timer for call timeouts.
 */
public class EasyRPCClient {

    private Logger logger = LoggerFactory.getLogger(EasyRPCClient.class);

    /**
     * A concurrent set, because the close listener removes groups from an event loop thread while
     * stop may be iterating.
     */
    private final Set<EventLoopGroup> groups = ConcurrentHashMap.newKeySet();
    private HashedWheelTimer timer = null;

    /**
     * Creates the timer with daemon threads on the first call. Later calls keep the existing
     * timer.
     */
    public void start() {
        if (timer == null) {
            timer = new HashedWheelTimer(new DefaultThreadFactory("easy-rpc-timer", true));
        }
    }

    /**
     * Connects to the address; null if the connection fails.
     */
    public EasyRPCChannel openChannel(InetSocketAddress address, int threads) {
        // The timer must exist before the handler is built with it.
        start();
        // Each channel gets its own group, so closing one channel stops only that channel's
        // threads.
        final EventLoopGroup group = new NioEventLoopGroup(threads, new DefaultThreadFactory("easy-rpc-client", true));
        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        // Outbound packets pass through the encoder. Inbound bytes pass through the decoder and
        // then reach the handler.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) throws Exception {
                ch.pipeline().addLast(new EasyRPCEncoder());
                ch.pipeline().addLast(new EasyRPCDecoder());
                ch.pipeline().addLast(new EasyRPCClientHandler(timer));
            }
        });
        try {
            // Blocks until the connect completes. A failed connect throws and is caught below.
            Channel channel = bootstrap.connect(address).sync().channel();
            groups.add(group);
            // When the channel closes, its group is released, whether the close came from the
            // server or from the client.
            channel.closeFuture().addListener(f -> {
                groups.remove(group);
                group.shutdownGracefully();
            });
            logger.info("Connected: " + address);
            return new EasyRPCChannel(channel);
        } catch (Exception e) {
            logger.error("connect to " + address + " failed: " + e);
            // The group was never added to the set, so it is shut down here, and the caller
            // receives null.
            group.shutdownGracefully();
            return null;
        }
    }

    public void stop() {
        for (EventLoopGroup group : groups) {
            // Waits for each group to finish shutting down without reacting to interrupts.
            group.shutdownGracefully().syncUninterruptibly();
        }
        groups.clear();
        if (timer != null) {
            timer.stop();
            // Cleared so that a later start or openChannel builds a new timer.
            timer = null;
        }
    }
}
