package com.alibaba.blink.streaming.connectors.common.reader;

import java.io.IOException;
import java.io.Serializable;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.core.io.InputSplit;

/**
 * Reads the records of one input split for an AbstractParallelSource: open, then next and
 * getMessage while next is true, then close. The progress (CURSOR) is what a checkpoint keeps, and
 * seek resumes a reader at a progress it gave before.
 */
public interface RecordReader<T, CURSOR extends Serializable> {

	void open(InputSplit split, RuntimeContext context) throws IOException;

	/**
	 * Moves to the next record; false when the split has no more records.
	 */
	boolean next() throws IOException, InterruptedException;

	T getMessage();

	void close() throws IOException;

	/**
	 * Called after open and before the first next, with a cursor that getProgress returned.
	 */
	void seek(CURSOR cursor) throws IOException;

	/**
	 * Called under the checkpoint lock after every emitted record. The returned object is stored
	 * and serialized later, so it must not change afterwards.
	 */
	CURSOR getProgress() throws IOException;

	MonotonyIncreaseProgress getMonotonyIncreaseProgress();

	long getDelay();

	long getFetchedDelay();

	boolean isHeartBeat();

	long getWatermark();
}
