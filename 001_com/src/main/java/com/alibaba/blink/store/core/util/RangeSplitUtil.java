/*
 * Constants for a range that starts at 0 and ends at 65536.
 */
package com.alibaba.blink.store.core.util;

public class RangeSplitUtil {
    public static final int RANGE_START = 0;
    public static final int RANGE_END = 65536;
}
