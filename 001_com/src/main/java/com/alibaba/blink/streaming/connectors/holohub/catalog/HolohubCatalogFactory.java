/*
 * Builds a HolohubCatalog from a property map keyed by HolohubCatalogConfig names. A network type
 * value must match an EndpointNetworkType constant exactly, because the catalog passes it to
 * valueOf: "vpc" works, while "VPC" throws IllegalArgumentException.
 */
package com.alibaba.blink.streaming.connectors.holohub.catalog;

import java.util.Map;

import org.apache.flink.table.catalog.CatalogFactory;

import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.ACCESS_ID;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.ACCESS_KEY;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.JDBC_URL;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.NETWORK_TYPE;
import static com.alibaba.blink.streaming.connectors.holohub.catalog.HolohubCatalogConfig.PROJECT;

/** Catalog factory for Hologres. */
public class HolohubCatalogFactory implements CatalogFactory<HolohubCatalog> {

	@Override
	public HolohubCatalog createCatalog(String name, Map<String, String> properties) {
		// An absent key gives null here, and none of these values is checked before it reaches the
		// constructor.
		String projectName = properties.get(PROJECT);
		String accessId = properties.get(ACCESS_ID);
		String accessKey = properties.get(ACCESS_KEY);
		String jdbcUrl = properties.get(JDBC_URL);

		// This tests for the key, not for a value, so a key mapped to null still takes this branch
		// and valueOf(null) throws NullPointerException.
		if (properties.containsKey(NETWORK_TYPE)) {
			String networkType = properties.get(NETWORK_TYPE);
			return new HolohubCatalog(
					name,
					projectName,
					accessId,
					accessKey,
					jdbcUrl,
					networkType);
		}

		// Without the key, the five-argument constructor uses intranet.
		return new HolohubCatalog(
				name,
				projectName,
				accessId,
				accessKey,
				jdbcUrl);
	}
}
