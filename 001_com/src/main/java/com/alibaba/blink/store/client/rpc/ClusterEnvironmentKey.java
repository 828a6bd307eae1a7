/*
 * Supplies EnvironmentKey, through getEnvironmentProperties, with a fixed list of configuration
 * property names: the environment implementation and the frontend host, port, database and user.
 * The same static array is returned on every call.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.EnvironmentKey;

@InterfaceAudience.Internal
public class ClusterEnvironmentKey extends EnvironmentKey {

    static final String[] ENVIRONMENT_PROPERTIES = new String[] {
            "store.environment.impl",
            "holo.frontend.host",
            "holo.frontend.server.port",
            "holo.frontend.database",
            "holo.frontend.username"
    };

    public ClusterEnvironmentKey(Configuration conf) {
        super(conf);
    }

    @Override
    protected String[] getEnvironmentProperties() {
        return ENVIRONMENT_PROPERTIES;
    }
}
