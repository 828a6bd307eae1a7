/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.BaseRow (not in Apache
 * Flink 1.5.1): a row of fields in the engine's internal forms, with the members the code calls.
 */
package org.apache.flink.table.dataformat;

import org.apache.flink.api.common.typeutils.TypeSerializer;

/**
 * A row whose fields hold internal values: BinaryString for strings, Decimal for decimals, Long
 * milliseconds for timestamps, Integer days for dates and Integer milliseconds of the day for times.
 */
public interface BaseRow {

	int getArity();

	boolean isNullAt(int ordinal);

	<T> T getGeneric(int ordinal, TypeSerializer<T> serializer);
}
