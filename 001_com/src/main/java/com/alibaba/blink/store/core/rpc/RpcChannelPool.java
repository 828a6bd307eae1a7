/*
 * Contract for a closeable pool that lends RPC channels per server, takes them back through
 * releaseConnection, and can route connections through a proxy server.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;

import java.io.Closeable;
import java.io.IOException;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;

@InterfaceAudience.Internal
public interface RpcChannelPool extends Closeable {

	EasyRPCChannel getRpcChannel(ServerName sn) throws IOException;

	void releaseConnection(ServerName sn, EasyRPCChannel channel);

	@Override
	void close();

	ServerName getProxyServer();

	void setProxyServer(ServerName proxyServer);

}
