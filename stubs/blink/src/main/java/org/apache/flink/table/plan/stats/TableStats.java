/*
 * Stand-in for the stream engine's org.apache.flink.table.plan.stats.TableStats: statistics of a
 * table offered to the planner.
 */
package org.apache.flink.table.plan.stats;

/**
 * Statistics of a table.
 */
public class TableStats {

	/**
	 * Statistics not known.
	 */
	public static final TableStats UNKNOWN_STATS = new TableStats();
}
