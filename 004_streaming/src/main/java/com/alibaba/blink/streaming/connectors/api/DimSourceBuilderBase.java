/*
 * Shared state for dim-source builders: an insertion-ordered property map and an optional Schema,
 * which supplies the primary keys.
 */
package com.alibaba.blink.streaming.connectors.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.table.sqlgen.DimSourceBuilder;

/**
 * DimSourceBuilderBase.
 */
public abstract class DimSourceBuilderBase<T> implements DimSourceBuilder<T> {
	/**
	 * Returned live by getProperties, so callers' additions change this builder.
	 */
	protected Map<String, Object> properties = new LinkedHashMap<>();
	protected Schema schema;

	public Map<String, Object> getProperties() {
		return properties;
	}

	/**
	 * Returns null, not an empty array, while no schema is set.
	 */
	public String[] getPrimaryKeys() {
		if (schema != null) {
			return schema.primaryKey();
		}

		return null;
	}
}
