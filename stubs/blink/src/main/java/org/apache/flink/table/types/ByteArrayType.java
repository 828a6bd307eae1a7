/*
 * Stand-in for the stream engine's org.apache.flink.table.types.ByteArrayType (not in Apache Flink 1.5.1):
 * the VARBINARY field type.
 */
package org.apache.flink.table.types;

/**
 * The VARBINARY type.
 */
public class ByteArrayType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final ByteArrayType INSTANCE = new ByteArrayType();

	private ByteArrayType() {
		super("VARBINARY");
	}
}
