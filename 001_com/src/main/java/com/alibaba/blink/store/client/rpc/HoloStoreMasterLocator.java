/*
 * Finds the store master by asking the frontend client for a write access token on the configured
 * table and taking the master location from that token. The first call caches the result, refresh
 * always queries again, and close does nothing. Each query may also point the environment's RPC
 * channel pool at a proxy server.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.util.FrontendAccessToken;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.MasterLocator;

import java.sql.SQLException;

/**
 * Locates the store master through the Holo frontend.
 */
public class HoloStoreMasterLocator implements MasterLocator {

    private Environment environment;

    private ServerName storeMasterLocation = null;

    private FrontendClient frontendClient = null;

    private String table;

    public HoloStoreMasterLocator(Configuration conf, Environment env) {
        this.frontendClient = FrontendClient.newFrontendClient(conf);
        this.table = conf.getString("holo.frontend.table", "");
        this.environment = env;
    }

    @Override
    public ServerName getStoreMasterServerName() throws Exception {
        // The lookup is lazy, so the frontend is contacted on the first call rather than at
        // construction.
        if (storeMasterLocation == null) {
            storeMasterLocation = getStoreMasterLocation();
        }
        return storeMasterLocation;
    }

    @Override
    public void refresh() throws Exception {
        this.storeMasterLocation = getStoreMasterLocation();
    }

    private ServerName getStoreMasterLocation() throws SQLException {
        FrontendAccessToken accessToken = frontendClient.getFrontendAccessToken(table, "write");
        // The proxy is set only for RPC version 2 tokens that name a proxy server; any other token
        // leaves the pool as it is.
        if (accessToken.getRpcVersion() == 2 && accessToken.getProxyServer() != null) {
            environment.getRpcChannelPool().setProxyServer(accessToken.getProxyServer());
        }
        return accessToken.getStoreMasterLocation();
    }

    @Override
    public void close() {}
}
