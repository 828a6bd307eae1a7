/*
 * Stand-in for the stream engine's org.apache.flink.table.types.StringType (not in Apache Flink 1.5.1):
 * the VARCHAR field type.
 */
package org.apache.flink.table.types;

/**
 * The VARCHAR type.
 */
public class StringType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final StringType INSTANCE = new StringType();

	private StringType() {
		super("VARCHAR");
	}
}
