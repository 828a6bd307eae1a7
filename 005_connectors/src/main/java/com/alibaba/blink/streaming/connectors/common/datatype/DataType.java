/*
 * Maps a Flink type to a connector field type by equality with fixed Flink type constants, falling
 * back to Unsupported for any type not listed.
 */
package com.alibaba.blink.streaming.connectors.common.datatype;

import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * The field types the connectors read and write.
 */
public enum DataType {
	/**
	 * Inside this enum the names String, Long and so on, used as values, are these constants.
	 */
	ByteArray, String, Byte, Short, Integer, Long, Float, Double, Boolean, Timestamp, Time, Date, BigDecimal,
	Unsupported;

	/**
	 * The connector type of a Flink type; Unsupported for any other type.
	 */
	public static DataType getType(TypeInformation<?> type) {
		// Only the primitive byte[] type maps to ByteArray; an array of boxed Byte is Unsupported.
		if (PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO.equals(type)) {
			return ByteArray;
		} else if (BasicTypeInfo.STRING_TYPE_INFO.equals(type)) {
			return String;
		} else if (BasicTypeInfo.BYTE_TYPE_INFO.equals(type)) {
			return Byte;
		} else if (BasicTypeInfo.SHORT_TYPE_INFO.equals(type)) {
			return Short;
		} else if (BasicTypeInfo.INT_TYPE_INFO.equals(type)) {
			return Integer;
		} else if (BasicTypeInfo.LONG_TYPE_INFO.equals(type)) {
			return Long;
		} else if (BasicTypeInfo.FLOAT_TYPE_INFO.equals(type)) {
			return Float;
		} else if (BasicTypeInfo.DOUBLE_TYPE_INFO.equals(type)) {
			return Double;
		} else if (BasicTypeInfo.BOOLEAN_TYPE_INFO.equals(type)) {
			return Boolean;
		} else if (SqlTimeTypeInfo.TIMESTAMP.equals(type)) {
			return Timestamp;
		} else if (SqlTimeTypeInfo.TIME.equals(type)) {
			return Time;
		} else if (SqlTimeTypeInfo.DATE.equals(type)) {
			return Date;
		} else if (BasicTypeInfo.BIG_DEC_TYPE_INFO.equals(type)) {
			// Only BIG_DEC is mapped; BIG_INT gives Unsupported.
			return BigDecimal;
		}
		// Reached for composite types as well, such as rows or lists.
		return Unsupported;
	}
}
