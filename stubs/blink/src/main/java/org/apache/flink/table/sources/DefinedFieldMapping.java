/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.DefinedFieldMapping: a source
 * that names which field of its records holds each table column.
 */
package org.apache.flink.table.sources;

import java.util.Map;

/**
 * Maps the table's column names to the field names of the records the source gives.
 */
public interface DefinedFieldMapping {

	Map<String, String> getFieldMapping();
}
