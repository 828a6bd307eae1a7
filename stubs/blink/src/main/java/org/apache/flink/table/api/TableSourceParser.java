/*
 * Stand-in for the stream engine's org.apache.flink.table.api.TableSourceParser: the table function
 * the engine applies to a source's records to get the table's rows.
 */
package org.apache.flink.table.api;

import java.util.List;

import org.apache.flink.table.functions.TableFunction;

/**
 * A table function and the source fields passed to its eval method.
 */
public class TableSourceParser {

	private final TableFunction<?> parser;
	private final List<String> parameters;

	public TableSourceParser(TableFunction<?> parser, List<String> parameters) {
		this.parser = parser;
		this.parameters = parameters;
	}

	public TableFunction<?> getParser() {
		return parser;
	}

	public List<String> getParameters() {
		return parameters;
	}
}
