/*
 * Minimal input split carrying only an integer, which it reports as its split number.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import org.apache.flink.core.io.InputSplit;

public class HologresShardInputSplit implements InputSplit {

	private final int shardId;

	public HologresShardInputSplit(int splitNumber) {
		this.shardId = splitNumber;
	}

	@Override
	public int getSplitNumber() {
		return shardId;
	}
}
