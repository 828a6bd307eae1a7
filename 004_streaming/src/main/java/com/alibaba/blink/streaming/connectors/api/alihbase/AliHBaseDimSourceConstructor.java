/*
 * Validates a schema for an "alihbase" lookup source and creates a preset AliHBaseDimSourceBuilder
 * from it. Construction rejects schemas without a primary key. construct() then copies in the
 * connection and table settings that only package-level setters can write.
 */
package com.alibaba.blink.streaming.connectors.api.alihbase;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;

import org.apache.flink.util.StringUtils;

public class AliHBaseDimSourceConstructor {
    private Schema schema;

    public AliHBaseDimSourceConstructor(Schema schema) {
        // Both a null key array and an empty one fail; for example, a primaryKey() result of new
        // String[0] has length 0 and throws. A null schema fails earlier, with a
        // NullPointerException on the call itself.
        if (schema.primaryKey() == null || schema.primaryKey().length <= 0) {
            throw new IllegalArgumentException(ConnectorErrors.INST.dimSourceWithoutPKError());
        }
        this.schema = schema;
    }

    public AliHBaseDimSourceBuilder construct(String dmKey, String dmGroup, String zkQuorum, String zkNodeParent,
                                              String tableName, String familyName) {
        AliHBaseDimSourceBuilder builder = new AliHBaseDimSourceBuilder();
        builder.withSchema(schema);

        // The four connection keys are optional. A value that is null, empty or whitespace only,
        // such as "  ", is skipped, so the key is never written.
        if (!StringUtils.isNullOrWhitespaceOnly(dmKey)) {
            builder.setProperty("diamondKey", dmKey);
        }
        if (!StringUtils.isNullOrWhitespaceOnly(dmGroup)) {
            builder.setProperty("diamondGroup", dmGroup);
        }

        if (!StringUtils.isNullOrWhitespaceOnly(zkQuorum)) {
            builder.setProperty("zkQuorum", zkQuorum);
        }
        if (!StringUtils.isNullOrWhitespaceOnly(zkNodeParent)) {
            builder.setProperty("zkNodeParent", zkNodeParent);
        }

        // Table name and column family are written without the blank check, whatever value is
        // passed.
        builder.setProperty("tableName", tableName);
        builder.setProperty("columnFamily", familyName);

        return builder;
    }
}
