/*
 * Stand-in for the stream engine's org.apache.flink.table.types.BooleanType (not in Apache Flink 1.5.1):
 * the BOOLEAN field type.
 */
package org.apache.flink.table.types;

/**
 * The BOOLEAN type.
 */
public class BooleanType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final BooleanType INSTANCE = new BooleanType();

	private BooleanType() {
		super("BOOLEAN");
	}
}
