/*
 * Wraps an EasyRPCServer that serves protobuf services on a port the system picks. Services are
 * registered by name, either at construction, afterwards, or with their own thread pool. start()
 * then records the local host address and the bound port, and stop() closes the channel before
 * stopping the server. Start and stop must alternate, each checked against the started flag under
 * this object's lock.
 */
package com.alibaba.blink.store.core;

import com.alibaba.blink.store.core.exception.ErrorCode;
import com.alibaba.blink.store.core.exception.ServerException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.blink.store.io.netty.channel.ChannelFuture;
import shaded.store.client.com.alibaba.erpc.EasyRPCServer;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.protobuf.Service;

@InterfaceAudience.Internal
public class RPCServer {
	private static final Logger LOGGER = LoggerFactory.getLogger(RPCServer.class);

	private int port;
	private String hostName;

	private EasyRPCServer server;
	private ChannelFuture channelFuture;
	/**
	 * Set only after listen returns a channel, so a failed listen leaves it false and a later
	 * stop() is refused.
	 */
	private volatile boolean started = false;

	public RPCServer(String name, Service service) {
		server = new EasyRPCServer();
		if (service != null) {
			server.registerService(service, name);
		}
	}

	public void start() throws UnknownHostException, ServerException {
		synchronized (this) {
			Preconditions.checkState(!isStarted(), "Already started");
			hostName = InetAddress.getLocalHost().getHostAddress();
			server.start();
			// listen on an ephemeral port chosen by the system
			channelFuture = server.listen(0);
			if (channelFuture == null) {
				throw new ServerException(ErrorCode.INNER_ERROR, "rpc channelFuture null error");
			}
			started = true;
			InetSocketAddress localAddress = (InetSocketAddress) channelFuture.channel().localAddress();
			// The port is read from the bound channel because listen(0) takes any free port;
			// getPort returns 0 until the first successful start.
			port = localAddress.getPort();
			LOGGER.info("Start RPC-Server success");
		}
	}

	public void registerService(String name, Service service) {
		server.registerService(service, name);
	}

	public void registerService(String name, Service service, int numThreads, int queueSize) {
		// The thread pool is created under the same name the service is registered with.
		server.CreateThreadPool(name, numThreads, queueSize);
		server.registerService(service, name);
	}

	public void stop() {
		synchronized (this) {
			Preconditions.checkState(!isStopped(), "Already stopped");
			// Waits for the channel to close, ignoring interrupts, so the listening socket is
			// released before the server itself stops.
			channelFuture.channel().close().awaitUninterruptibly();
			server.stop();
			started = false;
			LOGGER.info("Stop RPC-Server success");
		}
	}

	public boolean isStarted() {
		synchronized (this) {
			return started;
		}
	}

	public boolean isStopped() {
		synchronized (this) {
			return !started;
		}
	}

	public int getPort() {
		return port;
	}

	public String getHostName() {
		return hostName;
	}
}
