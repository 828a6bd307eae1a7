package com.alibaba.blink.streaming.connectors.common.util;

/**
 * String checks of the connectors.
 */
public class BlinkStringUtil {

	/**
	 * True when every string is neither null nor empty.
	 */
	public static boolean isNotEmpty(String... values) {
		// No arguments gives true; a null array throws NullPointerException.
		for (String value : values) {
			if (value == null || value.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
