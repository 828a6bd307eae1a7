/*
 * Stand-in for the stream engine's org.apache.flink.table.catalog.CatalogFactory: a factory of
 * catalogs the engine finds through java.util.ServiceLoader.
 */
package org.apache.flink.table.catalog;

import java.util.Map;

/**
 * Creates a catalog from its name and properties.
 */
public interface CatalogFactory<T> {

	T createCatalog(String name, Map<String, String> properties);
}
