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

	public String innerCreateSourceError(String connector) {
		return "Failed to create the source of connector " + connector;
	}

	public String innerCreateSinkError(String connector) {
		return "Failed to create the sink of connector " + connector;
	}

	public String innerCreateDimError(String connector) {
		return "Failed to create the dimension source of connector " + connector;
	}

	public String dimSourceWithoutPKError() {
		return "A dimension source must have a primary key";
	}
}
