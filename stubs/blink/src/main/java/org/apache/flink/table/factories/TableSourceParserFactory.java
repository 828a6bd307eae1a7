/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.TableSourceParserFactory.
 */
package org.apache.flink.table.factories;

import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.util.TableProperties;

/**
 * Creates the parser that turns a source's records into the table's rows.
 */
public interface TableSourceParserFactory extends TableFactory {

	TableSourceParser createParser(String tableName, RichTableSchema tableSchema, TableProperties properties);
}
