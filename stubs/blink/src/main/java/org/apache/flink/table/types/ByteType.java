/*
 * Stand-in for the stream engine's org.apache.flink.table.types.ByteType (not in Apache Flink 1.5.1):
 * the TINYINT field type.
 */
package org.apache.flink.table.types;

/**
 * The TINYINT type.
 */
public class ByteType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final ByteType INSTANCE = new ByteType();

	private ByteType() {
		super("TINYINT");
	}
}
