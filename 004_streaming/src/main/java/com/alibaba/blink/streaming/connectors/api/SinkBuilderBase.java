/*
 * Shared state for sink builders: an insertion-ordered property map, a row converter and an
 * optional Schema, which supplies the primary keys.
 */
package com.alibaba.blink.streaming.connectors.api;

import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.table.sqlgen.SinkBuilder;

/**
 * SinkBuilderBase.
 */
public abstract class SinkBuilderBase<IN> implements SinkBuilder<IN> {
	protected Map<String, Object> properties = new LinkedHashMap<>();
	/**
	 * Null until a subclass assigns it; getConverter returns it as is.
	 */
	protected RowConverter converter;
	protected Schema schema;

	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public RowConverter getConverter() {
		return converter;
	}

	/**
	 * Returns null when schema is unset, so callers must check for null before reading keys.
	 */
	public String[] getPrimaryKeys() {
		if (schema != null) {
			return schema.primaryKey();
		}

		return null;
	}

}
