package com.alibaba.blink.streaming.connectors.common.errcode;

/**
 * Messages of the connector errors.
 */
public class ConnectorErrors {

	public static final ConnectorErrors INST = new ConnectorErrors();

	public String initConnectionPoolError(String connector) {
		return "Failed to initialize the connection pool of " + connector + ".";
	}

	public String dataTypeError(String type) {
		return "Unsupported data type: " + type + ".";
	}
}
