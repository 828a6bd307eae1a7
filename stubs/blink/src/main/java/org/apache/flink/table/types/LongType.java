/*
 * Stand-in for the stream engine's org.apache.flink.table.types.LongType (not in Apache Flink 1.5.1):
 * the BIGINT field type.
 */
package org.apache.flink.table.types;

/**
 * The BIGINT type.
 */
public class LongType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final LongType INSTANCE = new LongType();

	private LongType() {
		super("BIGINT");
	}
}
