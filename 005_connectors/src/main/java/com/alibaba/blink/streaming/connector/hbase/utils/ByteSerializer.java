package com.alibaba.blink.streaming.connector.hbase.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The value types a column can hold, chosen by the column's Java class.
 */
public class ByteSerializer {

	/**
	 * One constant per supported column class.
	 */
	public enum ValueType {
		V_ByteArray, V_String, V_Byte, V_Short, V_Integer, V_Long, V_Float, V_Double, V_Boolean,
		V_Timestamp, V_Date, V_Time, V_BigDecimal, V_BigInteger
	}

	/**
	 * Returns the value type of a column class, or null when the class is not supported.
	 */
	public static ValueType getTypeIndex(Class<?> clazz) {
		if (byte[].class.equals(clazz)) {
			return ValueType.V_ByteArray;
		} else if (String.class.equals(clazz)) {
			return ValueType.V_String;
		} else if (Byte.class.equals(clazz)) {
			return ValueType.V_Byte;
		} else if (Short.class.equals(clazz)) {
			return ValueType.V_Short;
		} else if (Integer.class.equals(clazz)) {
			return ValueType.V_Integer;
		} else if (Long.class.equals(clazz)) {
			return ValueType.V_Long;
		} else if (Float.class.equals(clazz)) {
			return ValueType.V_Float;
		} else if (Double.class.equals(clazz)) {
			return ValueType.V_Double;
		} else if (Boolean.class.equals(clazz)) {
			return ValueType.V_Boolean;
		} else if (Timestamp.class.equals(clazz)) {
			return ValueType.V_Timestamp;
		} else if (Date.class.equals(clazz)) {
			return ValueType.V_Date;
		} else if (Time.class.equals(clazz)) {
			return ValueType.V_Time;
		} else if (BigDecimal.class.equals(clazz)) {
			return ValueType.V_BigDecimal;
		} else if (BigInteger.class.equals(clazz)) {
			return ValueType.V_BigInteger;
		}
		// A null class also ends here.
		return null;
	}

	/**
	 * True only for the classes getTypeIndex maps.
	 */
	public static boolean isSupportedType(Class<?> clazz) {
		return getTypeIndex(clazz) != null;
	}
}
