package com.alibaba.blink.streaming.connectors.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.types.DataType;

/**
 * An dim side table will implement this Interface if needs to be aware of the external information of table scheme.
 * */
public interface TableInfoAware extends Serializable {

	/**
	 * Every setter returns TableInfoAware, so schema details can be passed in one chained call.
	 */
	TableInfoAware setUserParamsMap(Map<String, String> userParamsMap);

	TableInfoAware setPrimaryKeys(List<String> primaryKeys);

	TableInfoAware setHeaderFields(List<String> headerFields);

	TableInfoAware setRowTypeInfo(RowTypeInfo rowTypeInfo);

	/**
	 * Overload for callers that hold a DataType rather than a RowTypeInfo.
	 */
	TableInfoAware setRowTypeInfo(DataType dataType);

}
