/*
 * Stand-in for the stream engine's org.apache.flink.table.types.ShortType (not in Apache Flink 1.5.1):
 * the SMALLINT field type.
 */
package org.apache.flink.table.types;

/**
 * The SMALLINT type.
 */
public class ShortType extends PrimitiveType {

	private static final long serialVersionUID = 1L;

	public static final ShortType INSTANCE = new ShortType();

	private ShortType() {
		super("SMALLINT");
	}
}
