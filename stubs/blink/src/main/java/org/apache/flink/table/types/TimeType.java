/*
 * Stand-in for the stream engine's org.apache.flink.table.types.TimeType (not in Apache Flink 1.5.1):
 * the TIME field type.
 */
package org.apache.flink.table.types;

/**
 * The TIME type.
 */
public class TimeType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final TimeType INSTANCE = new TimeType();

	private TimeType() {
		super("TIME");
	}
}
