/*
 * Stand-in for Druid's com.alibaba.druid.pool.DruidDataSource: the settings and calls the project
 * makes, handed on to an Apache commons-dbcp2 BasicDataSource that does the pooling.
 */
package com.alibaba.druid.pool;

import java.sql.SQLException;
import java.time.Duration;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * A JDBC connection pool. Druid's minEvictableIdleTime evicts idle connections down to minIdle and
 * its maxEvictableIdleTime evicts them even below minIdle, which are dbcp2's softMinEvictableIdle
 * and minEvictableIdle.
 */
public class DruidDataSource {

	private final BasicDataSource pool = new BasicDataSource();

	public void setUrl(String url) {
		pool.setUrl(url);
	}

	public void setUsername(String username) {
		pool.setUsername(username);
	}

	public void setPassword(String password) {
		pool.setPassword(password);
	}

	public void setDriverClassName(String driverClassName) {
		pool.setDriverClassName(driverClassName);
	}

	public void setMaxActive(int maxActive) {
		pool.setMaxTotal(maxActive);
	}

	public void setInitialSize(int initialSize) {
		pool.setInitialSize(initialSize);
	}

	public void setMaxWait(long maxWaitMillis) {
		pool.setMaxWait(Duration.ofMillis(maxWaitMillis));
	}

	public void setMinIdle(int minIdle) {
		pool.setMinIdle(minIdle);
	}

	public void setTimeBetweenEvictionRunsMillis(long millis) {
		pool.setDurationBetweenEvictionRuns(Duration.ofMillis(millis));
	}

	public void setMinEvictableIdleTimeMillis(long millis) {
		pool.setSoftMinEvictableIdle(Duration.ofMillis(millis));
	}

	public void setMaxEvictableIdleTimeMillis(long millis) {
		pool.setMinEvictableIdle(Duration.ofMillis(millis));
	}

	public void setValidationQuery(String validationQuery) {
		pool.setValidationQuery(validationQuery);
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		pool.setTestOnBorrow(testOnBorrow);
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		// Druid validates such a connection on borrow once it has idled past
		// timeBetweenEvictionRunsMillis; dbcp2 validates idle connections during its evictor runs
		// instead.
		pool.setTestWhileIdle(testWhileIdle);
	}

	public void setRemoveAbandoned(boolean removeAbandoned) {
		pool.setRemoveAbandonedOnBorrow(removeAbandoned);
		pool.setRemoveAbandonedOnMaintenance(removeAbandoned);
	}

	public void setRemoveAbandonedTimeout(int seconds) {
		pool.setRemoveAbandonedTimeout(Duration.ofSeconds(seconds));
	}

	/**
	 * Creates the pool and its initial connections; fails if they cannot be opened.
	 */
	public void init() throws SQLException {
		pool.start();
	}

	public DruidPooledConnection getConnection() throws SQLException {
		return new DruidPooledConnection(pool.getConnection());
	}

	public void close() {
		try {
			pool.close();
		} catch (SQLException e) {
			throw new IllegalStateException("closing the pool failed", e);
		}
	}
}
