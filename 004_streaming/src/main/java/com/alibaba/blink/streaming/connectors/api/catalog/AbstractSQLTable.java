/*
 * Base for serializable SQL table definitions. It keeps the table name and has subclasses list
 * their columns, with helpers that make columns from a Flink TypeInformation or from a plain Java
 * class.
 */
package com.alibaba.blink.streaming.connectors.api.catalog;

import java.io.Serializable;
import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.TypeExtractor;

/**
 * A named SQL table whose columns a subclass defines.
 */
public abstract class AbstractSQLTable implements Serializable {
	protected final String tableName;

	public AbstractSQLTable(String tableName) {
		this.tableName = tableName;
	}

	protected SQLColumn makeColumn(String columnName, TypeInformation<?> type) {
		return new SQLColumn(columnName, type);
	}

	protected SQLColumn makeColumn(String columnName, Class<?> type) {
		// Lets a subclass give a plain class; TypeExtractor turns it into the same kind of
		// TypeInformation that the other overload takes.
		return new SQLColumn(columnName, TypeExtractor.getForClass(type));
	}

	public abstract List<SQLColumn> columns();
}
