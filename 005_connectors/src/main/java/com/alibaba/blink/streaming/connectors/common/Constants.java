package com.alibaba.blink.streaming.connectors.common;

public class Constants {
	public static final String SERVICE_TYPE = "blink";
	public static final String CONFIG_PREFIX = "yarn.app." + SERVICE_TYPE + ".";
	public static final String APP_NAME = CONFIG_PREFIX + "name";
	public static final String DEFAULT_APP_NAME = "no_app_name_is_given";
	public static final String DEFAULT_USER_NAME = "hadoop";

	public static final String APP_SOURCE_STATE_CLEAN_FLAG = CONFIG_PREFIX + "source.state.clean";

	// ZooKeeper related
	public static final String ZOOKEEPER_QUORUM = CONFIG_PREFIX + "zookeeper.quorum";
	public static final String ZOOKEEPER_SESSION_TIMEOUT = CONFIG_PREFIX + "zookeeper.session.timeout";
	public static final int DEFAULT_ZOOKEEPER_SESSION_TIMEOUT = 1000 * 60;
	public static final String ZOOKEEPER_CONNECTION_TIMEOUT = CONFIG_PREFIX + "zookeeper.connection.timeout";
	public static final int DEFAULT_ZOOKEEPER_CONNECTION_TIMEOUT = 1000 * 10;
	public static final String ZOOKEEPER_MAX_RETRY = CONFIG_PREFIX + "zookeeper.retry.max.times";
	public static final int DEFAULT_ZOOKEEPER_MAX_RETRY = 3;
	public static final String ZOOKEEPER_RETRY_INTERVAL = CONFIG_PREFIX + "zookeeper.retry.interval";
	public static final int DEFAULT_ZOOKEEPER_RETRY_INTERVAL = 3000;
	public static final String ZOOKEEPER_ROOT = CONFIG_PREFIX + "zookeeper.root";
	public static final String DEFAULT_ZOOKEEPER_ROOT = "/" + SERVICE_TYPE;

	public static final String LINE_DELIMITER_BYTE = "\n";
	public static final String VALUE_FIELD_DELIMITER_CTRL_A = "\u0001";
	public static final String VALUE_ENCODING_UTF8 = "UTF-8";

	public static final String COLUMN_LENGTH_FILTER = "columnLengthFilter";
	public static final String COLUMN_LENGTH_FILTER_STRATEGY = "columnLengthFilterStrategy";
	public static final String CHECKPOINT_TIMEOUT_MS = "blink.checkpoint.timeout.ms";
}
