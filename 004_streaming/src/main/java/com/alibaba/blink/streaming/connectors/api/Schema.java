package com.alibaba.blink.streaming.connectors.api;

import org.apache.flink.table.types.DataType;

/**
 * Fields and primary key of the table a connector reads or writes.
 */
public class Schema {
	/**
	 * The arrays are kept and returned without copying, so changes made by the caller show through
	 * the getters.
	 */
	private final String[] fieldNames;
	private final DataType[] fieldTypes;
	private final String[] primaryKey;

	/**
	 * Names and types are paired by position; primaryKey may be null.
	 */
	public Schema(String[] fieldNames, DataType[] fieldTypes, String[] primaryKey) {
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
		this.primaryKey = primaryKey;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public DataType[] getFieldTypes() {
		return fieldTypes;
	}

	/**
	 * Null when the schema was built without a key.
	 */
	public String[] primaryKey() {
		return primaryKey;
	}
}
