/*
 * Stand-in for the stream engine's org.apache.flink.table.types.InternalType (not in Apache Flink
 * 1.5.1): a field type of the engine's own (internal) type system.
 */
package org.apache.flink.table.types;

/**
 * A type of the engine's type system, as a table schema's columns have.
 */
public interface InternalType extends DataType {
}
