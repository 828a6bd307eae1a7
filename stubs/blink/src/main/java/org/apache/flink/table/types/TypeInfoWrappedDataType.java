/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TypeInfoWrappedDataType: a
 * DataType that carries a Flink TypeInformation.
 */
package org.apache.flink.table.types;

import org.apache.flink.api.common.typeinfo.TypeInformation;

/**
 * A DataType given by a TypeInformation.
 */
public class TypeInfoWrappedDataType implements DataType {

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
