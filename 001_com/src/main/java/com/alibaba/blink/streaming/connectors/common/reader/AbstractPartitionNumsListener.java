package com.alibaba.blink.streaming.connectors.common.reader;

/**
 * A reader that notices when the number of partitions of what it reads changes from the count it
 * started with.
 */
public abstract class AbstractPartitionNumsListener {

	/**
	 * -1 until set, so before setInitPartitionCount any real count reads as changed.
	 */
	protected int initPartitionCount = -1;

	public void setInitPartitionCount(int initPartitionCount) {
		this.initPartitionCount = initPartitionCount;
	}

	public int getInitPartitionCount() {
		return initPartitionCount;
	}

	/**
	 * The current number of partitions.
	 */
	public abstract int getPartitionsNums();

	public abstract String getReaderName();

	/**
	 * Starts listening once the reader is open; the count is taken on each isPartitionChanged call,
	 * so there is nothing to start.
	 */
	public void initPartitionNumsListener() {
	}

	/**
	 * Compares only with the start count, so a change that later reverts reads as unchanged.
	 */
	public boolean isPartitionChanged() {
		return getPartitionsNums() != initPartitionCount;
	}

	public void destroyPartitionNumsListener() {
	}
}
