/*
 * Makes AliHBase sink builders that share the schema given to the constructor, storing the
 * connection settings as builder properties.
 */
package com.alibaba.blink.streaming.connectors.api.alihbase;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.StringUtils;

/**
 * Creates AliHBase sink builders; blank diamond and ZooKeeper settings are left out, as in the
 * dimension source.
 */
public class AliHBaseSinkConstructor {
    private Schema schema;

    public AliHBaseSinkConstructor(Schema schema) {
        this.schema = schema;
    }

    /**
     * Each of the four diamond and ZooKeeper settings is stored only when it is neither null nor
     * whitespace. This lets a caller pass blanks for the settings it does not use. The table name
     * and column family are passed to setProperty unconditionally.
     */
    public AliHBaseSinkBuilder construct(String dmKey, String dmGroup, String zkQuorum, String zkNodeParent,
            String tableName, String familyName) {
        AliHBaseSinkBuilder builder = new AliHBaseSinkBuilder();
        builder.withSchema(schema);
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
        builder.setProperty("tableName", tableName);
        builder.setProperty("columnFamily", familyName);
        return builder;
    }
}
