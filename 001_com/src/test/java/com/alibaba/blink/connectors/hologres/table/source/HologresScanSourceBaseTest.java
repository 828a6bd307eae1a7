/*
 * Checks that five consecutive shard ranges of 100 values each merge into two splits for one
 * subtask, and that a gap between ranges is detected.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Merging a subtask's consecutive shard ranges into at most maxConcurrency splits.
 */
public class HologresScanSourceBaseTest {

	@Test
	public void mergeSplits() throws Exception {
		ShardRangeInputSplit[] shards = new ShardRangeInputSplit[5];
		for (int i = 0; i < shards.length; i++) {
			shards[i] = new ShardRangeInputSplit(i, "host", "db", "t", i * 100, (i + 1) * 100);
		}
		assertTrue(HologresScanSourceBase.checkConsecutiveSplits(shards));
		// Five shards shared by two splits give the first split three shards (0 to 300) and the
		// second two (300 to 500).
		ShardRangeInputSplit first = HologresScanSourceBase.assignMergeSplit(0, 2, 0, shards);
		ShardRangeInputSplit second = HologresScanSourceBase.assignMergeSplit(0, 2, 1, shards);
		assertEquals(0, first.getStartShardValue());
		assertEquals(300, first.getEndShardValue());
		assertEquals(300, second.getStartShardValue());
		assertEquals(500, second.getEndShardValue());
		// Shards 0 and 2 leave 100 to 200 uncovered, so they are not consecutive.
		assertFalse(HologresScanSourceBase.checkConsecutiveSplits(new ShardRangeInputSplit[]{shards[0], shards[2]}));
	}
}
