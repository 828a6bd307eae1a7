package com.alibaba.blink.connectors.hologres.table.config;

import java.io.Serializable;

/**
 * Where the bulk load and bulk read connect: the Hologres frontend ("host:port"), its database,
 * the table, the account, and the field delimiter of the COPY text.
 */
public class JDBCOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String endpoint;
	private final String database;
	private final String table;
	private final String username;
	private final String password;
	/**
	 * Must not be a letter, digit, space or one of "-.:+_", since RowSerializationUtil leaves text
	 * of only those characters unquoted.
	 */
	private final String delimiter;

	/**
	 * Nothing is checked; null values are kept as given.
	 */
	public JDBCOptions(String endpoint, String database, String table, String username, String password, String delimiter) {
		this.endpoint = endpoint;
		this.database = database;
		this.table = table;
		this.username = username;
		this.password = password;
		this.delimiter = delimiter;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getDatabase() {
		return database;
	}

	public String getTable() {
		return table;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDelimiter() {
		return delimiter;
	}
}
