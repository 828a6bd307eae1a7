/*
 * Stand-in for the stream engine's TableProperties (the table's DDL "with" properties), with the
 * members 005's UserParamMap and 001 call.
 */
package org.apache.flink.table.util;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.InternalType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table's properties, keyed as given. The engine also puts the table's name under
 * "__tablename__" and its schema under "__schema__.column.N.name" / ".type" (N from 0; types as
 * INT, VARCHAR, DECIMAL(10,2), ARRAY<INT>, ...) and "__schema__.primarykey" (names, comma separated).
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

	public String readTableNameFromProperties() {
		return properties.get("__tablename__");
	}

	public RichTableSchema readSchemaFromProperties(ClassLoader classLoader) {
		List<String> names = new ArrayList<>();
		List<InternalType> types = new ArrayList<>();
		for (int i = 0; properties.containsKey("__schema__.column." + i + ".name"); i++) {
			names.add(properties.get("__schema__.column." + i + ".name"));
			types.add(parseType(properties.get("__schema__.column." + i + ".type").trim().toUpperCase()));
		}
		RichTableSchema schema = new RichTableSchema(names.toArray(new String[0]), types.toArray(new InternalType[0]));
		String pk = properties.get("__schema__.primarykey");
		if (pk != null && !pk.trim().isEmpty()) {
			schema.setPrimaryKey(pk.trim().split("\\s*,\\s*"));
		}
		return schema;
	}

	private static InternalType parseType(String type) {
		if (type.startsWith("ARRAY<") && type.endsWith(">")) {
			return new ArrayType(parseType(type.substring(6, type.length() - 1)));
		} else if (type.startsWith("DECIMAL(") && type.endsWith(")")) {
			String[] ps = type.substring(8, type.length() - 1).split(",");
			return new DecimalType(Integer.parseInt(ps[0].trim()), Integer.parseInt(ps[1].trim()));
		}
		for (InternalType t : new InternalType[]{DataTypes.BOOLEAN, DataTypes.BYTE, DataTypes.SHORT, DataTypes.INT,
			DataTypes.LONG, DataTypes.FLOAT, DataTypes.DOUBLE, DataTypes.STRING, DataTypes.DATE, DataTypes.TIMESTAMP,
			DataTypes.TIME, DataTypes.BYTE_ARRAY}) {
			if (t.toString().equals(type)) {
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown column type: " + type);
	}
}
