/*
 * Creates "odps" sink builders from a fixed schema plus the connection settings. Each construct
 * call makes a new builder with its own properties, while all of them share the one schema given
 * here.
 */
package com.alibaba.blink.streaming.connectors.api.odps;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class OdpsSinkConstructor {

	private Schema schema;

	public OdpsSinkConstructor(Schema schema) {
		this.schema = schema;
	}

	public OdpsSinkBuilder construct(String project, String tableName, String endPoint, String accessId, String accessKey) {
		OdpsSinkBuilder odpsSinkBuilder = new OdpsSinkBuilder();
		odpsSinkBuilder.withSchema(schema);
		odpsSinkBuilder.setProperty("project", project);
		odpsSinkBuilder.setProperty("tableName", tableName);
		odpsSinkBuilder.setProperty("endPoint", endPoint);
		odpsSinkBuilder.setProperty("accessId", accessId);
		odpsSinkBuilder.setProperty("accessKey", accessKey);

		return odpsSinkBuilder;
	}
}
