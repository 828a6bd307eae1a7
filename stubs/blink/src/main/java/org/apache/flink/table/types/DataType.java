/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DataType (not in Apache Flink
 * 1.5.1): the engine's description of a field type.
 */
package org.apache.flink.table.types;

import java.io.Serializable;

/**
 * The type of a field.
 */
public interface DataType extends Serializable {
}
