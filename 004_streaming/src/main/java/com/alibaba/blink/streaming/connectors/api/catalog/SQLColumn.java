package com.alibaba.blink.streaming.connectors.api.catalog;

import java.io.Serializable;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * A column of a SQL table: its name and type.
 */
public class SQLColumn implements Serializable {
	public String columnName;
	/**
	 * TypeInformation is Serializable in Flink, so a column can be serialized whole.
	 */
	public TypeInformation<?> type;

	public SQLColumn(String columnName, TypeInformation<?> type) {
		this.columnName = columnName;
		this.type = type;
	}
}
