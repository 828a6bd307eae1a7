/*
 * Builds and runs a Netty TCP server that dispatches RPC frames to registered protobuf services.
 * registerService walks a service descriptor's methods and indexes each in two maps, optionally
 * binding it to a named worker pool. start assembles the bootstrap, whose per-connection pipeline
 * is encoder, decoder, then an EasyRPCServerHandler sharing both maps. listen binds a port, and
 * stop shuts down both event loop groups and every pool created here.
 */
package shaded.store.client.com.alibaba.erpc;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.bootstrap.ServerBootstrap;
import shaded.blink.store.io.netty.channel.ChannelFuture;
import shaded.blink.store.io.netty.channel.ChannelInitializer;
import shaded.blink.store.io.netty.channel.ChannelOption;
import shaded.blink.store.io.netty.channel.EventLoopGroup;
import shaded.blink.store.io.netty.channel.nio.NioEventLoopGroup;
import shaded.blink.store.io.netty.channel.socket.SocketChannel;
import shaded.blink.store.io.netty.channel.socket.nio.NioServerSocketChannel;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Service;

public class EasyRPCServer {

    private Logger logger = LoggerFactory.getLogger(EasyRPCServer.class);
    /**
     * Keyed by the numeric code as a decimal string, or by "method::service" when the method has
     * no code; the server handler reads it when a packet's pcode is positive.
     */
    private Map<String, EasyServiceMethod> rpcCallMap = new HashMap<String, EasyServiceMethod>();
    /**
     * Keyed by "method::service" for every method; the server handler reads it when a packet's
     * pcode is 0.
     */
    private Map<String, EasyServiceMethod> rpcCallNameMap = new HashMap<String, EasyServiceMethod>();
    /**
     * Pools keyed by the full pool string including any "@" suffix, shared by every method naming
     * the same string.
     */
    private Map<String, EasyThreadPool> threadPoolMap = new HashMap<String, EasyThreadPool>();

    private EventLoopGroup bossGroup = null;
    private EventLoopGroup workerGroup = null;
    private ServerBootstrap bootstrap = null;

    /**
     * Every server answers the built-in ping service, with a pool only if its method options name
     * one.
     */
    public EasyRPCServer() {
        registerService(new EasyRpcPingImpl(), null);
    }

    public void start() {
        // A second start keeps the existing bootstrap and groups.
        if (this.bootstrap == null) {
            bossGroup = new NioEventLoopGroup();
            workerGroup = new NioEventLoopGroup();
            this.bootstrap = new ServerBootstrap();
            this.bootstrap.group(bossGroup, workerGroup);
            this.bootstrap.channel(NioServerSocketChannel.class);
            this.bootstrap.childHandler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) throws Exception {
                    // Encoder handles writes; decoder then handler process reads in that order.
                    // Fresh instances per connection are needed because the decoder buffers
                    // partial frames for its own channel.
                    ch.pipeline().addLast(new EasyRPCEncoder());
                    ch.pipeline().addLast(new EasyRPCDecoder());
                    ch.pipeline().addLast(new EasyRPCServerHandler(rpcCallMap, rpcCallNameMap));
                }
            });
            this.bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
            this.bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
        }
    }

    /**
     * Builds the bootstrap if needed and blocks until the bind finishes; a failure is logged and
     * returned as null.
     */
    public ChannelFuture listen(int port) {
        try {
            if (this.bootstrap == null) {
                this.start();
            }
            ChannelFuture f = this.bootstrap.bind(port).sync();
            InetSocketAddress addr = (InetSocketAddress) f.channel().localAddress();
            logger.info("Listen: " + addr);
            return f;
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return null;
        }
    }

    public void stop() {
        // Clearing the bootstrap lets a later listen rebuild new event loop groups through start.
        this.bootstrap = null;
        if (this.workerGroup != null) {
            this.workerGroup.shutdownGracefully().syncUninterruptibly();
            this.workerGroup = null;
        }
        if (this.bossGroup != null) {
            this.bossGroup.shutdownGracefully().syncUninterruptibly();
            this.bossGroup = null;
        }
        for (EasyThreadPool tp : threadPoolMap.values()) {
            tp.stop();
        }
        threadPoolMap.clear();
    }

    /**
     * Returns false at the first method whose code or name is already taken; methods of the same
     * service handled before it stay registered.
     */
    public boolean registerService(Service service, String threadPoolName) {
        Descriptors.ServiceDescriptor serviceDescriptor = service.getDescriptorForType();
        List<Descriptors.MethodDescriptor> list = serviceDescriptor.getMethods();
        Iterator<Descriptors.MethodDescriptor> it = list.iterator();
        while (it.hasNext()) {
            Descriptors.MethodDescriptor m = it.next();
            long codeId = EasyServiceMethod.makeCodeId(m);
            // Name form "method::service", e.g. "Get::Store" for method Get of service Store.
            String methodName = m.getName() + "::" + serviceDescriptor.getName();
            String rpcCode;
            // makeCodeId yields 0 when the method has no positive id, so such methods are
            // dispatched by name only.
            if (codeId > 0) {
                rpcCode = String.valueOf(codeId);
            } else {
                rpcCode = methodName;
            }
            if (rpcCallMap.get(rpcCode) != null || this.rpcCallNameMap.get(methodName) != null) {
                logger.warn("duplicate registerService rpcCode:" + m.getFullName() + " method:" + methodName);
                return false;
            }
            EasyServiceMethod serviceMethod = new EasyServiceMethod();
            serviceMethod.setService(service);
            serviceMethod.setMethod(m);
            String poolName = threadPoolName;
            // A non-empty pool name argument overrides the pool named in the method's options.
            if (poolName == null || poolName.length() == 0) {
                poolName = m.getOptions().getExtension(ProtoMsg.threadPoolName);
            }
            if (poolName != null && poolName.length() > 0) {
                // Pool spec "name@threads@queue": "io@4@256" gives 4 threads and a queue limit of
                // 256, "io" alone gives 2 and 128, and unparsable parts keep those defaults. The
                // whole string is the pool key, so "io@4" and "io@8" are separate pools.
                String[] arr = poolName.split("@");
                int number = 2;
                int queueSize = 128;
                if (arr.length > 1) {
                    number = EasyThreadPool.parseInt(arr[1], number);
                }
                if (arr.length > 2) {
                    queueSize = EasyThreadPool.parseInt(arr[2], queueSize);
                }
                serviceMethod.setTp(CreateThreadPool(poolName, number, queueSize));
            }
            this.rpcCallMap.put(rpcCode, serviceMethod);
            this.rpcCallNameMap.put(methodName, serviceMethod);
        }
        return true;
    }

    /**
     * Returns the pool already registered under name, ignoring number and queueSize; otherwise
     * creates, starts and records a new one.
     */
    public EasyThreadPool CreateThreadPool(String name, int number, int queueSize) {
        EasyThreadPool tp = null;
        if ((tp = threadPoolMap.get(name)) == null) {
            tp = new EasyThreadPool(name, number, queueSize);
            tp.start();
            threadPoolMap.put(name, tp);
        }
        return tp;
    }
}
