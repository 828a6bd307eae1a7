package com.alibaba.blink.streaming.connectors.common.reader;

/**
 * A reader that can be asked, from another thread, to stop reading.
 */
public interface Interruptible {

	/**
	 * AbstractParallelSource.cancel calls this while a reader thread may still be inside next.
	 */
	void interrupt();
}
