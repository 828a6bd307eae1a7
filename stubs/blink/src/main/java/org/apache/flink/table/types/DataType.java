/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DataType: the type of a table
 * field or row in the engine's table API (Apache Flink 1.5.1 has no such class).
 */
package org.apache.flink.table.types;

import java.io.Serializable;

/**
 * Type of a table field or row.
 */
public interface DataType extends Serializable {
}
