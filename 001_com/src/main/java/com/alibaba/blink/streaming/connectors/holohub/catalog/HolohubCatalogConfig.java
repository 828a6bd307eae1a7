/*
 * Property keys shared by the factory, which reads the catalog settings from them, and
 * HolohubCatalog.getTable, which writes access, endpoint, project and topic into each table's
 * properties.
 */
package com.alibaba.blink.streaming.connectors.holohub.catalog;

/** config for Hologres. */
public class HolohubCatalogConfig {

	public static final String HOLO_TABLE_TYPE = "holohub";
	public static final String ACCESS_ID = "accessid";
	public static final String ACCESS_KEY = "accesskey";
	public static final String PROJECT = "project";
	public static final String TOPIC = "topic";
	public static final String JDBC_URL = "jdbcurl";
	public static final String NETWORK_TYPE = "networktype";
	public static final String ENDPOINT = "endpoint";

}
