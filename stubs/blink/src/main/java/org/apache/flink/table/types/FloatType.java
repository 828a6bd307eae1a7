/*
 * Stand-in for the stream engine's org.apache.flink.table.types.FloatType (not in Apache Flink 1.5.1):
 * the FLOAT field type.
 */
package org.apache.flink.table.types;

/**
 * The FLOAT type.
 */
public class FloatType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final FloatType INSTANCE = new FloatType();

	private FloatType() {
		super("FLOAT");
	}
}
