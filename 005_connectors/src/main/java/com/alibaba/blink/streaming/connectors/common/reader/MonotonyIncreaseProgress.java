package com.alibaba.blink.streaming.connectors.common.reader;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Read progress of a source split: one offset per partition, which only moves forward. A split
 * without partitions uses the partition name "".
 */
public class MonotonyIncreaseProgress implements Serializable {
	private final Map<String, Long> partitionToOffset = new LinkedHashMap<>();

	/**
	 * Records the offset of a partition; an offset below the one already recorded is ignored.
	 */
	public void add(String partition, long offset) {
		// Example: add("p", 5) then add("p", 3) keeps 5; add("p", 7) sets 7. An equal offset
		// changes nothing.
		Long current = partitionToOffset.get(partition);
		if (current == null || offset > current) {
			partitionToOffset.put(partition, offset);
		}
	}

	/**
	 * The key set and map are the live ones, not copies, and keep the order partitions were first
	 * added.
	 */
	public Set<String> getPartitions() {
		return partitionToOffset.keySet();
	}

	public Map<String, Long> getPartitionToOffset() {
		return partitionToOffset;
	}
}
