/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TimestampType (not in Apache Flink 1.5.1):
 * the TIMESTAMP field type.
 */
package org.apache.flink.table.types;

/**
 * The TIMESTAMP type.
 */
public class TimestampType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final TimestampType INSTANCE = new TimestampType();

	private TimestampType() {
		super("TIMESTAMP");
	}
}
