package com.alibaba.blink.streaming.connectors.holohub.catalog;

/** Endpoint type for Holo Hub. */
public enum EndpointNetworkType {
	/**
	 * Constant names are passed to the catalog as strings and parsed with valueOf, so renaming one
	 * breaks configured values.
	 */
	intranet,
	vpc,
	internet
}
