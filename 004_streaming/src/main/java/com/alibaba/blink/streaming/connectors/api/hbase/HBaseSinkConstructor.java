/*
 * Starts an HBase sink builder from a fixed schema and fills in the two settings every such sink
 * gets here: the target table name and the ZooKeeper quorum.
 */
package com.alibaba.blink.streaming.connectors.api.hbase;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;

public class HBaseSinkConstructor {
    private Schema schema;

    public HBaseSinkConstructor(Schema schema) {
        this.schema = schema;
    }

    /**
     * @param tableName: hbase table name
     * @param zk:        zk address
     */
    public HBaseSinkBuilder construct(String tableName, String zk) {
        // Each call makes a fresh builder, so builders from separate calls share only the schema
        // object.
        HBaseSinkBuilder hbaseSinkBuilder = new HBaseSinkBuilder();
        hbaseSinkBuilder.withSchema(schema);
        // The keys come from BlinkOptions, so these entries match the option names the HBase
        // connector reads.
        hbaseSinkBuilder.setProperty(BlinkOptions.HBASE.TABLE_NAME.key(), tableName);
        hbaseSinkBuilder.setProperty(BlinkOptions.HBASE.ZK_QUORUM.key(), zk);
        return hbaseSinkBuilder;
    }

}
