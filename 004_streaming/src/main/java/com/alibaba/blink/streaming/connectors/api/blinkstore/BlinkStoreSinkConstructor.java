/*
 * Creates a BlinkStoreSinkBuilder preset with a schema and the three connection and table keys.
 * Unlike the alihbase constructors, it does no validation and no blank filtering.
 */
package com.alibaba.blink.streaming.connectors.api.blinkstore;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class BlinkStoreSinkConstructor {
    private Schema schema;

    public BlinkStoreSinkConstructor(Schema schema) {
        this.schema = schema;
    }

    public BlinkStoreSinkBuilder construct(String storeName, String tableName, String zkHosts) {
        BlinkStoreSinkBuilder builder = new BlinkStoreSinkBuilder();
        builder.withSchema(schema);

        // All three keys are written unconditionally, null or blank values included.
        builder.setProperty("storeName", storeName);
        builder.setProperty("tableName", tableName);
        builder.setProperty("zkHosts", zkHosts);

        return builder;
    }
}
