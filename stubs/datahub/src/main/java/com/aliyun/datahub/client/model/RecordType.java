/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.RecordType: the kind of a topic's
 * records.
 */
package com.aliyun.datahub.client.model;

/**
 * Records of typed fields.
 */
public enum RecordType {
	/**
	 * The SDK also has BLOB records; this stub has only TUPLE.
	 */
	TUPLE
}
