/*
 * Pairs an EasyRPC channel with its server name and a count of current users, so that an idle
 * channel can be detected and evicted.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;

import java.util.concurrent.atomic.AtomicInteger;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;

/**
 * RPC connection channel reference, which support reference counting.
 */
@InterfaceAudience.Internal
public class ReferenceCountingChannel {
	private final long evictionIdleChannelMs;
	private ServerName sn;
	private EasyRPCChannel channel;
	private AtomicInteger refCount = new AtomicInteger(0);
	/**
	 * Updated only when a user releases the channel; it stays 0 until the first release.
	 */
	private long lastAccessTime = 0;

	ReferenceCountingChannel(ServerName sn, EasyRPCChannel channel, long evictionIdleChannelMs) {
		this.sn = sn;
		this.channel = channel;
		this.evictionIdleChannelMs = evictionIdleChannelMs;
	}

	void incrCount() {
		refCount.incrementAndGet();
	}

	void decrCount() {
		refCount.decrementAndGet();
		lastAccessTime = System.currentTimeMillis();
	}

	/**
	 * A count below zero, from extra releases, also counts as unreferenced.
	 */
	boolean isZeroReference() {
		return refCount.get() <= 0;
	}

	public EasyRPCChannel getChannel() {
		return channel;
	}

	public ServerName getSn() {
		return sn;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	/**
	 * Idle means unreferenced and last released more than evictionIdleChannelMs ago; with 60000
	 * ms, a channel released at time T is idle after T+60000 if nobody took it again. A channel
	 * never released keeps lastAccessTime 0, so with no references it is idle at once.
	 */
	public boolean checkIdleChannel() {
		return isZeroReference() && ((System.currentTimeMillis() - getLastAccessTime()) > evictionIdleChannelMs);
	}
}
