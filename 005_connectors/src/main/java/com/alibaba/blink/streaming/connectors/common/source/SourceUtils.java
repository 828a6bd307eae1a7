package com.alibaba.blink.streaming.connectors.common.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.RowType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.Preconditions;

/**
 * Helpers of the table sources: their types and how partitions are spread over subtasks.
 */
public class SourceUtils {

	/**
	 * The row type of the given columns of the table, in that order; every column when fields is null.
	 */
	public static RowType toDataType(RichTableSchema schema, int[] fields) {
		if (fields == null) {
			return schema.getResultType();
		}
		// Each entry of fields indexes the column arrays, so one out of range throws
		// ArrayIndexOutOfBoundsException; repeats are kept, e.g. {2, 0, 2} gives three fields.
		DataType[] types = new DataType[fields.length];
		String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			types[i] = schema.getColumnTypes()[fields[i]];
			names[i] = schema.getColumnNames()[fields[i]];
		}
		return new RowType(types, names);
	}

	public static TableSchema toTableSchema(RichTableSchema schema) {
		return new TableSchema(schema.getColumnNames(), schema.getColumnTypes());
	}

	/**
	 * The Row type of a row DataType, its fields in their external (Java) forms.
	 */
	public static RowTypeInfo toRowTypeInfo(DataType type) {
		return (RowTypeInfo) TypeConverters.createExternalTypeInfoFromDataType(type);
	}

	/**
	 * The partitions of a subtask: those whose index modulo the subtask count is the subtask's
	 * index, e.g. partitions 1, 4 and 7 of 8 for subtask 1 of 3.
	 */
	public static List<Integer> modAssign(String sourceName, int consumerCount, int consumerIndex, int totalPartitionCount) {
		// A count of 0 would make the loop step by zero and never end.
		Preconditions.checkArgument(consumerCount > 0, "Source: [" + sourceName + "], consumer count must be positive");
		// Requires 0 <= consumerIndex < consumerCount.
		Preconditions.checkElementIndex(consumerIndex, consumerCount, "Source: [" + sourceName + "], consumer index");
		List<Integer> assigned = new ArrayList<>();
		// No partitions, or more subtasks than partitions, gives an empty list: subtask 4 of 5
		// with 3 partitions gets none.
		for (int i = consumerIndex; i < totalPartitionCount; i += consumerCount) {
			assigned.add(i);
		}
		return assigned;
	}

	/**
	 * The parser the table's DDL names in the property "parser": a TableFunction class, loaded by the
	 * class loader and applied to the source's field f0. Null when the DDL names none.
	 */
	public static TableSourceParser createParserFromDDL(RichTableSchema schema, TableProperties properties,
			ClassLoader classLoader) {
		String className = properties.getString("parser", null);
		if (className == null) {
			return null;
		}
		try {
			// The class needs a public no-argument constructor and is initialized on load; a class
			// that is not a TableFunction throws ClassCastException, which is not wrapped.
			TableFunction<?> parser = (TableFunction<?>) Class.forName(className, true, classLoader).newInstance();
			return new TableSourceParser(parser, Collections.singletonList("f0"));
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create the parser " + className, e);
		}
	}
}
