/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TypeConverters: conversions
 * between DataTypes and Flink TypeInformation.
 */
package org.apache.flink.table.types;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * Conversions between DataType and TypeInformation.
 */
public class TypeConverters {

	/**
	 * The TypeInformation of the external (user-facing) form of the data type.
	 */
	public static TypeInformation createExternalTypeInfoFromDataType(DataType type) {
		if (type instanceof TypeInfoWrappedDataType) {
			return ((TypeInfoWrappedDataType) type).getTypeInfo();
		}
		throw new IllegalArgumentException("Unsupported data type: " + type);
	}
}
