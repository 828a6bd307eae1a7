/*
 * Stand-in for the stream engine's org.apache.flink.table.types.IntType (not in Apache Flink 1.5.1):
 * the INT field type.
 */
package org.apache.flink.table.types;

/**
 * The INT type.
 */
public class IntType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final IntType INSTANCE = new IntType();

	private IntType() {
		super("INT");
	}
}
