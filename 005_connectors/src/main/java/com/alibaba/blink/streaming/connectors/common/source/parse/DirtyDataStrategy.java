package com.alibaba.blink.streaming.connectors.common.source.parse;

/**
 * What to do with a record that cannot be written or parsed.
 */
public enum DirtyDataStrategy {
	SKIP,
	SKIP_SILENT,
	/**
	 * The record's error is rethrown rather than the record dropped.
	 */
	EXCEPTION
}
