/*
 * Holds what a client needs to reach the store: the master location, a token string, an RPC
 * version and an optional proxy server, all in final fields set once.
 */
package com.alibaba.blink.store.client.util;

import com.alibaba.blink.store.core.ServerName;

public class FrontendAccessToken {
    private final ServerName holoStoreMasterLocation;
    private final String token;
    private final int rpcVersion;
    private final ServerName proxyServer;

    public FrontendAccessToken(
            ServerName holoStoreMasterLocation,
            String token,
            int rpcVersion) {
        // The three-argument form leaves proxyServer null, so getProxyServer returns null for such
        // tokens.
        this(holoStoreMasterLocation, token, rpcVersion, null);
    }

    public FrontendAccessToken(
            ServerName holoStoreMasterLocation,
            String token,
            int rpcVersion,
            ServerName proxyServer) {
        this.holoStoreMasterLocation = holoStoreMasterLocation;
        this.token = token;
        this.rpcVersion = rpcVersion;
        this.proxyServer = proxyServer;
    }

    /**
     * Returns the holoStoreMasterLocation field under a shorter getter name.
     */
    public ServerName getStoreMasterLocation() {
        return holoStoreMasterLocation;
    }

    public String getToken() {
        return token;
    }

    public int getRpcVersion() {
        return rpcVersion;
    }

    public ServerName getProxyServer() {
        return proxyServer;
    }
}
