/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DataTypes: factory of DataTypes.
 */
package org.apache.flink.table.types;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;

/**
 * Factory of DataTypes, and the types without parameters.
 */
public class DataTypes {

	public static final BooleanType BOOLEAN = BooleanType.INSTANCE;
	public static final ByteType BYTE = ByteType.INSTANCE;
	public static final ShortType SHORT = ShortType.INSTANCE;
	public static final IntType INT = IntType.INSTANCE;
	public static final LongType LONG = LongType.INSTANCE;
	public static final FloatType FLOAT = FloatType.INSTANCE;
	public static final DoubleType DOUBLE = DoubleType.INSTANCE;
	public static final StringType STRING = StringType.INSTANCE;
	public static final DateType DATE = DateType.INSTANCE;
	public static final TimestampType TIMESTAMP = TimestampType.INSTANCE;
	public static final TimeType TIME = TimeType.INSTANCE;
	public static final ByteArrayType BYTE_ARRAY = ByteArrayType.INSTANCE;

	public static RowType createRowTypeV2(DataType[] types, String[] fieldNames) {
		return new RowType(types, fieldNames);
	}

	/**
	 * The type of Flink tuples of the given field types.
	 */
	public static DataType createTupleType(DataType... types) {
		TypeInformation<?>[] infos = new TypeInformation<?>[types.length];
		for (int i = 0; i < types.length; i++) {
			infos[i] = TypeConverters.createExternalTypeInfoFromDataType(types[i]);
		}
		return new TypeInfoWrappedDataType(new TupleTypeInfo<>(infos));
	}
}
