/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.BaseRow: the engine's internal
 * row format.
 */
package org.apache.flink.table.dataformat;

/**
 * A row in the engine's internal format.
 */
public interface BaseRow {
}
