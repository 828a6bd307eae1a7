/*
 * Stand-in for the stream engine's org.apache.flink.table.factories.TableFactory: a factory the
 * engine finds through java.util.ServiceLoader and chooses by its required context.
 */
package org.apache.flink.table.factories;

import java.util.List;
import java.util.Map;

/**
 * A factory of table sources, sinks or parsers, registered in META-INF/services.
 */
public interface TableFactory {

	/**
	 * Properties a table must have, with these values, for this factory to be chosen.
	 */
	Map<String, String> requiredContext();

	/**
	 * Property keys this factory accepts.
	 */
	List<String> supportedProperties();
}
