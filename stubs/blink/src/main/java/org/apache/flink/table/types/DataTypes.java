/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DataTypes: factory of DataTypes.
 */
package org.apache.flink.table.types;

/**
 * Factory of DataTypes.
 */
public class DataTypes {

	public static RowType createRowTypeV2(DataType[] types, String[] fieldNames) {
		return new RowType(types, fieldNames);
	}
}
