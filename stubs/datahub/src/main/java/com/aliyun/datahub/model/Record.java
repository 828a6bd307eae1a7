/*
 * Stand-in for the old DataHub SDK's com.aliyun.datahub.model.Record, used only as a type argument.
 */
package com.aliyun.datahub.model;

/**
 * A record of the old SDK (type only).
 */
public class Record {
}
