package com.alibaba.blink.table.factories;

import java.util.List;
import java.util.Map;

import org.apache.flink.table.factories.TableFactory;

/**
 * Base of the connectors' table factories: the context and properties specific to the connector.
 */
public abstract class BlinkTableFactory implements TableFactory {

	/**
	 * Loads the classes a table's properties name.
	 */
	protected ClassLoader classLoader = getClass().getClassLoader();

	protected abstract Map<String, String> requiredContextSpecific();

	protected abstract List<String> supportedSpecificProperties();

	@Override
	public Map<String, String> requiredContext() {
		// Exactly the subclass's context; nothing is added here.
		return requiredContextSpecific();
	}

	@Override
	public List<String> supportedProperties() {
		// Exactly the subclass's properties; nothing is added here.
		return supportedSpecificProperties();
	}
}
