/*
 * Stand-in for the stream engine's org.apache.flink.table.util.TableSchemaUtil: table schemas made
 * from types.
 */
package org.apache.flink.table.util;

import org.apache.flink.api.common.typeutils.CompositeType;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.RowType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.table.types.TypeInfoWrappedDataType;

import scala.Option;

/**
 * Table schemas of record types.
 */
public class TableSchemaUtil {

	/**
	 * The columns of a row or composite (tuple, POJO) type, named as its fields unless names are
	 * given; any other type is one column "f0".
	 */
	public static TableSchema fromDataType(DataType type, Option<String[]> fieldNames) {
		String[] names;
		DataType[] types;
		if (type instanceof RowType) {
			names = ((RowType) type).getFieldNames();
			types = ((RowType) type).getFieldTypes();
		} else if (TypeConverters.createExternalTypeInfoFromDataType(type) instanceof CompositeType) {
			CompositeType<?> composite = (CompositeType<?>) TypeConverters.createExternalTypeInfoFromDataType(type);
			names = composite.getFieldNames();
			types = new DataType[names.length];
			for (int i = 0; i < names.length; i++) {
				types[i] = new TypeInfoWrappedDataType(composite.getTypeAt(i));
			}
		} else {
			names = new String[]{"f0"};
			types = new DataType[]{type};
		}
		return new TableSchema(fieldNames.isDefined() ? fieldNames.get() : names, types);
	}
}
