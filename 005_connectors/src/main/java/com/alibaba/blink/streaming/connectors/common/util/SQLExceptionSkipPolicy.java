/*
 * Decides whether a database error code allows a dirty record to be skipped: a fixed set of codes
 * is loaded once in the static block, and judge combines membership in that set with the
 * configured strategy.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import com.alibaba.blink.streaming.connectors.common.source.parse.DirtyDataStrategy;

import java.util.HashSet;

/**
 * Util for determining skip the dirty data or not.
 */
public class SQLExceptionSkipPolicy {

	private SQLExceptionSkipPolicy() {}

	/**
	 * Filled only by the static initializer and never changed afterwards, so reads through
	 * contains see a fixed set.
	 */
	private static HashSet<Integer> skipList = new HashSet<>();

	static {
		skipList.add(1048);
		skipList.add(1052);
		skipList.add(1054);
		skipList.add(1058);
		skipList.add(1060);
		skipList.add(1061);
		skipList.add(1062);
		skipList.add(1063);
		skipList.add(1064);
		skipList.add(1138);
		skipList.add(1171);
		skipList.add(1263);
		skipList.add(1264);
		skipList.add(1366);
		skipList.add(1724);
		skipList.add(1830);
		skipList.add(1859);
		skipList.add(1861);
		skipList.add(3026);
		skipList.add(20012);
	}

	public static boolean contains(int errCode) {
		return skipList.contains(errCode);
	}

	/**
	 * For a listed code, returns true under SKIP and false under SKIP_SILENT. A listed code under
	 * any other strategy, or an unlisted code, rethrows e instead of returning.
	 */
	public static boolean judge(DirtyDataStrategy strategy, int errCode, RuntimeException e)
			throws RuntimeException {
		if (contains(errCode)) {
			if (strategy == DirtyDataStrategy.SKIP) {
				return true;
			} else if (strategy == DirtyDataStrategy.SKIP_SILENT) {
				return false;
			} else {
				throw e;
			}
		} else {
			throw e;
		}
	}

}
