/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DateType (not in Apache Flink 1.5.1):
 * the DATE field type.
 */
package org.apache.flink.table.types;

/**
 * The DATE type.
 */
public class DateType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final DateType INSTANCE = new DateType();

	private DateType() {
		super("DATE");
	}
}
