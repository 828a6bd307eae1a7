/*
 * Stand-in for the stream engine's org.apache.flink.table.types.ArrayType (not in Apache Flink
 * 1.5.1): the ARRAY field type of an element type.
 */
package org.apache.flink.table.types;

/**
 * An array of elements of one type.
 */
public class ArrayType implements InternalType {

	private static final long serialVersionUID = 1L;

	private final InternalType elementType;

	public ArrayType(InternalType elementType) {
		this.elementType = elementType;
	}

	public InternalType getElementType() {
		return elementType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ArrayType && elementType.equals(((ArrayType) o).elementType);
	}

	@Override
	public int hashCode() {
		return 31 * elementType.hashCode();
	}

	@Override
	public String toString() {
		return "ARRAY<" + elementType + ">";
	}
}
