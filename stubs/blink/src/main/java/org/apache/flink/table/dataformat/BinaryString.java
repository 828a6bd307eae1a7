/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.BinaryString (not in Apache
 * Flink 1.5.1): the internal form of a string field.
 */
package org.apache.flink.table.dataformat;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string held as its UTF-8 bytes.
 */
public final class BinaryString implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] bytes;

	private BinaryString(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * Returns null for null.
	 */
	public static BinaryString fromString(String str) {
		return str == null ? null : new BinaryString(str.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Returns null for null; the bytes are taken as UTF-8.
	 */
	public static BinaryString fromBytes(byte[] bytes) {
		return bytes == null ? null : new BinaryString(bytes);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BinaryString && Arrays.equals(bytes, ((BinaryString) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
