package com.alibaba.blink.streaming.connectors.common.util;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.table.dataformat.BaseRow;

/**
 * Reads fields of a BaseRow.
 */
public class BaseRowGetter {

	/**
	 * The field at {@code ordinal} in its internal form (BinaryString for a string, Decimal for a
	 * decimal, Long for a timestamp, ...), or null when the field is null.
	 */
	public static Object safeGet(BaseRow row, int ordinal, TypeInformation<?> type, TypeSerializer<?> serializer) {
		// Checked first, so a null field never reaches the serializer.
		if (row.isNullAt(ordinal)) {
			return null;
		}
		return row.getGeneric(ordinal, serializer);
	}
}
