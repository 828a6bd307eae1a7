/*
 * Stand-in for the stream engine's TableProperties (the table's DDL "with" properties), with the
 * members 005's UserParamMap and 001 call.
 */
package org.apache.flink.table.util;

import org.apache.flink.configuration.ConfigOption;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A table's properties, keyed as given.
 */
public class TableProperties implements Serializable {

	private final Map<String, String> properties = new HashMap<>();

	public void putProperties(Map<String, String> map) {
		properties.putAll(map);
	}

	public String getString(String key, String defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : value;
	}

	public String getString(ConfigOption<String> option) {
		return getString(option.key(), option.defaultValue());
	}

	public boolean getBoolean(ConfigOption<Boolean> option) {
		String value = properties.get(option.key());
		return value == null ? option.defaultValue() : Boolean.parseBoolean(value);
	}
}
