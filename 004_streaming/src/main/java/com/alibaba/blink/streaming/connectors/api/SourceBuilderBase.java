/*
 * Shared state for source builders: an insertion-ordered property map, a source collector and an
 * optional Schema whose primary keys this class exposes.
 */
package com.alibaba.blink.streaming.connectors.api;

import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.table.sqlgen.SourceBuilder;

/**
 * SourceBuilderBase.
 */
public abstract class SourceBuilderBase implements SourceBuilder{
	/**
	 * The LinkedHashMap keeps properties in insertion order; getProperties hands out this same
	 * map.
	 */
	protected Map<String, Object> properties = new LinkedHashMap<>();

	/**
	 * Subclasses set this; until then getSourceCollector returns null.
	 */
	protected SourceCollector sourceCollector;
	protected Schema schema;

	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public SourceCollector getSourceCollector() {
		return sourceCollector;
	}

	/**
	 * Gives null when no schema was assigned, rather than an empty key array.
	 */
	public String[] getPrimaryKeys() {
		if (schema != null) {
			return schema.primaryKey();
		}

		return null;
	}
}
