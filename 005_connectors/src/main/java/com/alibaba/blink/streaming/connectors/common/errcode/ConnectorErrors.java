/*
 * Builds the texts of connector errors by joining fixed wording with the given connector, source,
 * type or time string.
 */
package com.alibaba.blink.streaming.connectors.common.errcode;

/**
 * Messages of the connector errors.
 */
public class ConnectorErrors {

	/**
	 * The class holds no state, so this one instance serves all callers.
	 */
	public static final ConnectorErrors INST = new ConnectorErrors();

	public String initConnectionPoolError(String connector) {
		return "Failed to initialize the connection pool of " + connector + ".";
	}

	public String dataTypeError(String type) {
		return "Unsupported data type: " + type + ".";
	}

	public String innerCreateSourceError(String connector) {
		// Unlike the other messages, the three create errors end without a period.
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

	public String incorrectTimeFormatError(String time) {
		// The input is quoted as given, e.g. "Incorrect time format: 12:00, expected yyyy-MM-dd
		// HH:mm:ss."
		return "Incorrect time format: " + time + ", expected yyyy-MM-dd HH:mm:ss.";
	}

	public String sourceGetPartitionError(String source) {
		return "Failed to get the partitions of source " + source + ".";
	}

	public String sourcePartitionChangeFailOverRecoryError(String source, String before, String now) {
		// With source s, before "[0, 1]" and now "[0, 1, 2]", the text reads "The partitions of
		// source s changed from [0, 1] to [0, 1, 2]; failing over to read them anew."
		return "The partitions of source " + source + " changed from " + before + " to " + now + "; failing over to read them anew.";
	}

	public String datahubReadDataError(String topic) {
		return "Failed to read data from DataHub topic " + topic + ".";
	}
}
