package com.alibaba.blink.streaming.connectors.common.bpt;

import java.nio.charset.StandardCharsets;

/**
 * Hex form of strings, so that a regex can be given in a config whose separators it may contain.
 */
public class HexStringEncoder {

	/**
	 * Reads two hex digits per byte of the UTF-8 text; for example "612b" gives "a+".
	 */
	public static String decode(String hex) {
		// With an odd length the last digit is ignored. A character that is not a hex digit throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Values above 127, such as "ff", fit a byte through the cast because the bits are
			// unchanged.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
