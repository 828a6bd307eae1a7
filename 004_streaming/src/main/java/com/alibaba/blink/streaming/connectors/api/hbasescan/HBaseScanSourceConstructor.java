/*
 * Creates HBase scan builders that share one schema and carry the table name, ZooKeeper quorum and
 * scan text under the HBASESCAN option keys.
 */
package com.alibaba.blink.streaming.connectors.api.hbasescan;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;

/**
 * A constructor class for constructing a HBaseScan builder.
 */
public class HBaseScanSourceConstructor {
	private Schema schema;

	public HBaseScanSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	public HBaseScanSourceBuilder construct(String tableName, String hbaseZk, String scan) {
		// Each call returns a fresh builder, but every builder gets a reference to the same Schema
		// object.
		HBaseScanSourceBuilder builder = new HBaseScanSourceBuilder();
		builder.withSchema(schema);
		builder.setProperty(BlinkOptions.HBASESCAN.TABLE_NAME.key(), tableName);
		builder.setProperty(BlinkOptions.HBASESCAN.ZK_QUORUM.key(), hbaseZk);
		builder.setProperty(BlinkOptions.HBASESCAN.SCAN.key(), scan);
		return builder;
	}
}
