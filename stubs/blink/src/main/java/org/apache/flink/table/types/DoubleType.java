/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DoubleType (not in Apache Flink 1.5.1):
 * the DOUBLE field type.
 */
package org.apache.flink.table.types;

/**
 * The DOUBLE type.
 */
public class DoubleType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final DoubleType INSTANCE = new DoubleType();

	private DoubleType() {
		super("DOUBLE");
	}
}
