/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.RecordData: the data of a record.
 */
package com.aliyun.datahub.client.model;

/**
 * The data of a record.
 */
public interface RecordData {

	RecordSchema getRecordSchema();
}
