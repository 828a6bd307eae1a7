/*
 * Stand-in for the stream engine's org.apache.flink.table.sqlgen.SqlGenUtil: helpers that put
 * objects into the text of a generated table definition.
 */
package org.apache.flink.table.sqlgen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers of the SQL generator.
 */
public class SqlGenUtil {

	/**
	 * Java serialization of the object, as URL-safe Base64.
	 */
	public static String serializeObject(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new RuntimeException("Cannot serialize " + object, e);
		}
		return Base64.getUrlEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * Each byte of the UTF-8 form of the text as two lower-case hex digits.
	 */
	public static String string2HexString(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
