/*
 * Checks that a schema declares primary keys, then creates TDDLDimSourceBuilder instances that
 * already hold it, the app and table names and, when given, the access and secret keys.
 */
package com.alibaba.blink.streaming.connectors.api.tddl;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

public class TDDLDimSourceConstructor {

	private Schema schema;

	public TDDLDimSourceConstructor(Schema schema) {
		// A null schema fails with a NullPointerException before the check runs. A null or empty
		// primary key array fails with an IllegalArgumentException.
		Preconditions.checkArgument(schema.getPrimaryKeys() != null && schema.getPrimaryKeys().length > 0,
				"DimSource must have primary key");
		this.schema = schema;
	}

	public TDDLDimSourceBuilder construct(String appName, String tableName, String accessKey, String secretKey) {
		TDDLDimSourceBuilder tddlDim = new TDDLDimSourceBuilder();
		tddlDim.withSchema(schema);
		tddlDim.setProperty("appName", appName);
		tddlDim.setProperty("tableName", tableName);
		// Null, empty or whitespace-only keys are left out. For example, "  " sets nothing.
		// TDDLSinkConstructor, by contrast, stores ak and sk as given.
		if (!StringUtils.isNullOrWhitespaceOnly(accessKey)) {
			tddlDim.setProperty("accessKey", accessKey);
		}
		if (!StringUtils.isNullOrWhitespaceOnly(secretKey)) {
			tddlDim.setProperty("secretKey", secretKey);
		}
		return tddlDim;
	}
}
