/*
 * Creates a BlinkStoreSourceBuilder preset with a schema and six required keys: store, table and
 * hosts, plus the three haZK* entries that the sink builder treats as optional. It does no
 * validation and no blank filtering of any argument.
 */
package com.alibaba.blink.streaming.connectors.api.blinkstore;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class BlinkStoreSourceConstructor {
    private Schema schema;

    public BlinkStoreSourceConstructor(Schema schema) {
        this.schema = schema;
    }

    public BlinkStoreSourceBuilder construct(String storeName, String tableName, String zkHosts,
                                             String haZKLatch, String haZKLeaderPath, String haZKClusterId) {
        BlinkStoreSourceBuilder builder = new BlinkStoreSourceBuilder();
        builder.withSchema(schema);

        // All six keys are written unconditionally, null values included. The haZK* entries use
        // the same key names as the sink builder's optionalHaZK* setters.
        builder.setProperty("storeName", storeName);
        builder.setProperty("tableName", tableName);
        builder.setProperty("zkHosts", zkHosts);
        builder.setProperty("haZKLatch", haZKLatch);
        builder.setProperty("haZKLeaderPath", haZKLeaderPath);
        builder.setProperty("haZKClusterId", haZKClusterId);

        return builder;
    }
}
