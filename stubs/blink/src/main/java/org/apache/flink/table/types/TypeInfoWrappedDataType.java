/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TypeInfoWrappedDataType (not in
 * Apache Flink 1.5.1): a DataType given by a Flink TypeInformation.
 */
package org.apache.flink.table.types;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * The DataType of a TypeInformation.
 */
public class TypeInfoWrappedDataType implements DataType {

	private static final long serialVersionUID = 1L;

	private final TypeInformation<?> typeInfo;

	public TypeInfoWrappedDataType(TypeInformation<?> typeInfo) {
		this.typeInfo = typeInfo;
	}

	public TypeInformation<?> getTypeInfo() {
		return typeInfo;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeInfoWrappedDataType && typeInfo.equals(((TypeInfoWrappedDataType) o).typeInfo);
	}

	@Override
	public int hashCode() {
		return typeInfo.hashCode();
	}

	@Override
	public String toString() {
		return typeInfo.toString();
	}
}
