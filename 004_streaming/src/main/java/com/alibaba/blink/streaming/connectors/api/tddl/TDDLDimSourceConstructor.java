/*
 * Checks a schema's primary key once, then produces dim source builders preloaded with that schema
 * and the required appName and tableName, adding credentials only when they are given.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

public class TDDLDimSourceConstructor {
    private Schema schema;

    public TDDLDimSourceConstructor(Schema schema) {
        // Throws IllegalArgumentException when the primary key is null or empty; a null schema
        // fails earlier with NullPointerException.
        Preconditions.checkArgument(
                schema.primaryKey() != null && schema.primaryKey().length > 0,
                "DimSource must have primary key");
        this.schema = schema;
    }

    public TDDLDimSourceBuilder construct(String appName, String tableName, String accessKey, String secretKey) {
        TDDLDimSourceBuilder builder = new TDDLDimSourceBuilder();
        builder.withSchema(schema);
        builder.setProperty("appName", appName);
        builder.setProperty("tableName", tableName);
        // Null, empty or whitespace-only values such as " " are left out entirely rather than
        // stored as blank properties.
        if (!StringUtils.isNullOrWhitespaceOnly(accessKey)) {
            builder.setProperty("accessKey", accessKey);
        }
        if (!StringUtils.isNullOrWhitespaceOnly(secretKey)) {
            builder.setProperty("secretKey", secretKey);
        }
        return builder;
    }
}
