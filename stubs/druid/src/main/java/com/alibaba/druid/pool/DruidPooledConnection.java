/*
 * Stand-in for Druid's com.alibaba.druid.pool.DruidPooledConnection: a connection borrowed from
 * the DruidDataSource stand-in, going back to its commons-dbcp2 pool on close().
 */
package com.alibaba.druid.pool;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * A pooled connection: every call goes to the borrowed connection.
 */
public class DruidPooledConnection extends DelegatingConnection<Connection> {

	public DruidPooledConnection(Connection connection) {
		super(connection);
	}
}
