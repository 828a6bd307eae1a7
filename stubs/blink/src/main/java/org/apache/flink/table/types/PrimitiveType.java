/*
 * Stand-in for the stream engine's org.apache.flink.table.types.PrimitiveType (not in Apache Flink
 * 1.5.1): base of the types without parameters.
 */
package org.apache.flink.table.types;

/**
 * A type without parameters; all instances of one class are equal.
 */
public abstract class PrimitiveType implements InternalType {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected PrimitiveType(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
