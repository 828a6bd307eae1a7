package com.alibaba.blink.store.core.configuration;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the store client, by key. A value set as one type may be read as another: numbers
 * and booleans set as strings are parsed, and any value reads as its string.
 */
@InterfaceAudience.Public
public class Configuration {

	/**
	 * A ConcurrentHashMap lets threads share the settings, but a null key or value throws
	 * NullPointerException, so a key cannot be cleared by setting null.
	 */
	private final Map<String, Object> data = new ConcurrentHashMap<>();

	public String getString(String key, String defaultValue) {
		Object o = data.get(key);
		return o == null ? defaultValue : o.toString();
	}

	public void setString(String key, String value) {
		data.put(key, value);
	}

	public int getInteger(String key, int defaultValue) {
		Object o = data.get(key);
		if (o == null) {
			return defaultValue;
		}
		// A Number is narrowed by intValue, so a long above Integer.MAX_VALUE wraps; text is
		// trimmed and parsed, so " 42 " reads as 42 and "4x" throws NumberFormatException.
		return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
	}

	/**
	 * Reads an integer that must lie in [min, max]; a value outside is refused.
	 */
	public int getIntegerWithinRange(String key, int defaultValue, int min, int max) {
		// The default is checked too, so a default outside [min, max] throws.
		int value = getInteger(key, defaultValue);
		if (value < min || value > max) {
			throw new IllegalArgumentException(
				key + " is " + value + ", must be within [" + min + ", " + max + "]");
		}
		return value;
	}

	public void setInteger(String key, int value) {
		data.put(key, value);
	}

	public long getLong(String key, long defaultValue) {
		Object o = data.get(key);
		if (o == null) {
			return defaultValue;
		}
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString().trim());
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object o = data.get(key);
		if (o == null) {
			return defaultValue;
		}
		// Text reads as true only for "true" in any case; "yes" or "1" read as false.
		return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(o.toString().trim());
	}

	public void setBoolean(String key, boolean value) {
		data.put(key, value);
	}

	/**
	 * Returned as stored, with no conversion.
	 */
	public Object getObject(String key, Object defaultValue) {
		Object o = data.get(key);
		return o == null ? defaultValue : o;
	}

	public void setObject(String key, Object value) {
		data.put(key, value);
	}
}
