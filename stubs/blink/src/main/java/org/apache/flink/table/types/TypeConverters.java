/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TypeConverters: conversions
 * between DataTypes and Flink TypeInformation.
 */
package org.apache.flink.table.types;

import org.apache.flink.api.common.typeinfo.BasicArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ObjectArrayTypeInfo;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;

/**
 * Conversions between DataType and TypeInformation.
 */
public class TypeConverters {

	/**
	 * The TypeInformation of the external (user-facing) form of the data type: String, BigDecimal,
	 * java.sql.Date/Time/Timestamp, byte[], boxed arrays, Row for a row type.
	 */
	public static TypeInformation createExternalTypeInfoFromDataType(DataType type) {
		if (type instanceof TypeInfoWrappedDataType) {
			return ((TypeInfoWrappedDataType) type).getTypeInfo();
		} else if (type instanceof BooleanType) {
			return BasicTypeInfo.BOOLEAN_TYPE_INFO;
		} else if (type instanceof ByteType) {
			return BasicTypeInfo.BYTE_TYPE_INFO;
		} else if (type instanceof ShortType) {
			return BasicTypeInfo.SHORT_TYPE_INFO;
		} else if (type instanceof IntType) {
			return BasicTypeInfo.INT_TYPE_INFO;
		} else if (type instanceof LongType) {
			return BasicTypeInfo.LONG_TYPE_INFO;
		} else if (type instanceof FloatType) {
			return BasicTypeInfo.FLOAT_TYPE_INFO;
		} else if (type instanceof DoubleType) {
			return BasicTypeInfo.DOUBLE_TYPE_INFO;
		} else if (type instanceof StringType) {
			return BasicTypeInfo.STRING_TYPE_INFO;
		} else if (type instanceof DecimalType) {
			return BasicTypeInfo.BIG_DEC_TYPE_INFO;
		} else if (type instanceof DateType) {
			return SqlTimeTypeInfo.DATE;
		} else if (type instanceof TimestampType) {
			return SqlTimeTypeInfo.TIMESTAMP;
		} else if (type instanceof TimeType) {
			return SqlTimeTypeInfo.TIME;
		} else if (type instanceof ByteArrayType) {
			return PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO;
		} else if (type instanceof ArrayType) {
			TypeInformation<?> element = createExternalTypeInfoFromDataType(((ArrayType) type).getElementType());
			if (element instanceof BasicTypeInfo) {
				return BasicArrayTypeInfo.getInfoFor(java.lang.reflect.Array.newInstance(element.getTypeClass(), 0).getClass());
			}
			return ObjectArrayTypeInfo.getInfoFor(element);
		} else if (type instanceof RowType) {
			RowType row = (RowType) type;
			return new RowTypeInfo(toTypeInfos(row), row.getFieldNames());
		}
		throw new IllegalArgumentException("Unsupported data type: " + type);
	}

	/**
	 * The BaseRow type of a row type, its fields described by their external TypeInformation.
	 */
	public static BaseRowTypeInfo toBaseRowTypeInfo(RowType type) {
		return new BaseRowTypeInfo(toTypeInfos(type), type.getFieldNames());
	}

	private static TypeInformation<?>[] toTypeInfos(RowType row) {
		TypeInformation<?>[] infos = new TypeInformation<?>[row.getArity()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = createExternalTypeInfoFromDataType(row.getFieldTypes()[i]);
		}
		return infos;
	}
}
