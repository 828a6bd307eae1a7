/*
 * Serializable snapshot of a scan reader's position, produced by getProgress and consumed by seek
 * to resume a split. It carries the last row key returned, the split number, a running row count
 * and the shard range the reader was scanning, all read and written through plain getters and
 * setters.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.store.client.PkCells;

import java.io.Serializable;

/**
 * The Offset to which we're finish scanning so far in a given shard,
 * so we don't start from the beginning for each launch.
 */
public class HologresScanOffsetState implements Serializable {

	private static final long serialVersionUID = -7620737053550075580L;
	/**
	 * Null means no row has been read yet, in which case seek rescans the split from its start
	 * shard.
	 */
	private PkCells currentRowkey = null;
	private int splitIdx = 0;
	private long splitRowCount = 0;
	private int startShardValue = -1;
	private int stopShardValue = -1;

	public PkCells getCurrentRowkey() {
		return currentRowkey;
	}

	public void setCurrentRowkey(PkCells currentRowkey) {
		this.currentRowkey = currentRowkey;
	}

	public int getSplitIdx() {
		return splitIdx;
	}

	public void setSplitIdx(int splitIdx) {
		this.splitIdx = splitIdx;
	}

	public long getSplitRowCount() {
		return splitRowCount;
	}

	public void setSplitRowCount(long splitRowCount) {
		this.splitRowCount = splitRowCount;
	}

	public int getStartShardValue() {
		return startShardValue;
	}

	public void setStartShardValue(int startShardValue) {
		this.startShardValue = startShardValue;
	}

	public int getStopShardValue() {
		return stopShardValue;
	}

	public void setStopShardValue(int stopShardValue) {
		this.stopShardValue = stopShardValue;
	}

	@Override
	public String toString() {
		return "SplitNum: " + splitIdx + " seekRow=" + currentRowkey + " in (" + startShardValue + "," + stopShardValue
			+ ") count=" + splitRowCount;
	}
}
