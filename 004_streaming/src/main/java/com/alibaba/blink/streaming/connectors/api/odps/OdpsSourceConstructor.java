/*
 * Creates "odps" source builders from a fixed schema. Each construct call returns a new builder
 * that holds that schema and stores the five arguments as properties under the keys project,
 * tableName, endPoint, accessId and accessKey.
 */
package com.alibaba.blink.streaming.connectors.api.odps;

import com.alibaba.blink.streaming.connectors.api.Schema;

public class OdpsSourceConstructor {

	private Schema schema;

	public OdpsSourceConstructor(Schema schema) {
		this.schema = schema;
	}

	public OdpsSourceBuilder construct(String project, String tableName, String endPoint, String accessId, String accessKey) {
		OdpsSourceBuilder odpsSourceBuilder = new OdpsSourceBuilder();
		odpsSourceBuilder.withSchema(schema);
		odpsSourceBuilder.setProperty("project", project);
		odpsSourceBuilder.setProperty("tableName", tableName);
		odpsSourceBuilder.setProperty("endPoint", endPoint);
		odpsSourceBuilder.setProperty("accessId", accessId);
		odpsSourceBuilder.setProperty("accessKey", accessKey);

		return odpsSourceBuilder;
	}
}
