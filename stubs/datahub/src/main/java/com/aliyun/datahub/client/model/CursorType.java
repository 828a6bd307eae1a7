/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.CursorType: how a cursor is placed.
 */
package com.aliyun.datahub.client.model;

/**
 * Where a cursor is placed: at the oldest record, by system time or by sequence.
 */
public enum CursorType {
	/**
	 * The SDK also has LATEST; this stub does not.
	 */
	OLDEST,
	SYSTEM_TIME,
	SEQUENCE
}
