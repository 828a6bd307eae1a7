/*
 * Stand-in for the stream engine's org.apache.flink.table.connector.DefinedDistribution: a source
 * that tells how its rows are distributed over the subtasks.
 */
package org.apache.flink.table.connector;

/**
 * The fields a source partitions its rows by.
 */
public interface DefinedDistribution {

	/**
	 * The partition fields, or null when the source is not partitioned.
	 */
	String[] getPartitionFields();

	/**
	 * Whether rows with an empty partition key are spread over all subtasks.
	 */
	boolean shuffleEmptyKey();

	/**
	 * Asks the source to partition its rows.
	 */
	void enablePartition();
}
