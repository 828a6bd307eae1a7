/*
 * Declares the options read by the ADBPG dimension and sink nodes as Flink ConfigOptions. Each key
 * is the lowercased form of its camel-case name, so the stored key is, for example,
 * "maxretrytimes" rather than "maxRetryTimes". Both the help text and the supported-key list are
 * built from these same constants, so their key strings always match the options.
 */
package com.alibaba.blink.customersink;

import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.util.Arrays;
import java.util.List;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;

/**
 * Config Class for DIM/SINK node.
 */
public class AdbpgConfig {
	/**
	 * URL, table name, user name and password have no default and are the four the help message
	 * lists as required.
	 */
	public static final ConfigOption<String> URL = ConfigOptions.key("url".toLowerCase()).noDefaultValue();
	public static final ConfigOption<String> TABLE_NAME = ConfigOptions.key("tableName".toLowerCase()).noDefaultValue();
	public static final ConfigOption<String> USER_NAME = ConfigOptions.key("userName".toLowerCase()).noDefaultValue();
	public static final ConfigOption<String> PASSWORD = ConfigOptions.key("password".toLowerCase()).noDefaultValue();
	/**
	 * With the default of 3, a failing lookup is attempted up to three times in total.
	 */
	public static final ConfigOption<Integer> OPTIONAL_MAX_RETRY_TIMES = ConfigOptions.key("maxRetryTimes".toLowerCase()).defaultValue(3);
	public static final ConfigOption<Integer> OPTIONAL_BATCH_SIZE = ConfigOptions.key("batchSize".toLowerCase()).defaultValue(500);
	public static final ConfigOption<Integer> OPTIONAL_BATCH_WRITE_TIMEOUT_MS = ConfigOptions.key("batchWriteTimeoutMs"
		.toLowerCase()).defaultValue(5000);
	public static final ConfigOption<Integer> OPTIONAL_CONNECTION_MAX_ACTIVE = ConfigOptions.key("connectionMaxActive"
		.toLowerCase()).defaultValue(40);
	public static final ConfigOption<String> OPTIONAL_CONFLICT_MODE = ConfigOptions.key("conflictMode".toLowerCase())
		.defaultValue("ignore");
	/**
	 * An integer flag rather than a boolean, defaulting to 1.
	 */
	public static final ConfigOption<Integer> OPTIONAL_USE_COPY = ConfigOptions.key("useCopy".toLowerCase())
		.defaultValue(1);
	public static final ConfigOption<String> OPTIONAL_TARGET_SCHEMA = ConfigOptions.key("targetSchema".toLowerCase())
		.defaultValue("public");

	public static final ConfigOption<String> OPTIONAL_EXCEPTION_MODE = ConfigOptions.key("exceptionMode".toLowerCase())
		.defaultValue("ignore");
	public static final ConfigOption<Integer> OPTIONAL_RESERVEMS = ConfigOptions.key("reserveMs".toLowerCase())
		.defaultValue(0);
	public static final ConfigOption<Integer> OPTIONAL_CASE_SENSITIVE = ConfigOptions.key("caseSensitive".toLowerCase())
		.defaultValue(0);//0 insensitive, 1 sensitive
	public static final ConfigOption<Integer> OPTIONAL_WRITE_MODE = ConfigOptions.key("writeMode".toLowerCase())
		.defaultValue(1);
	public static final ConfigOption<Integer> OPTIONAL_RETRY_WAIT_TIME = ConfigOptions.key("retryWaitTime".toLowerCase())
		.defaultValue(100);//retry wait time(ms)

	/**
	 * The format has four placeholders and then twelve, matching the sixteen arguments in order.
	 * Adding an option needs both a new argument and a new %s. Too few arguments throw while the
	 * class initializes, and extra ones are silently dropped.
	 */
	public static final String PARAMS_WRITER_HELP_MSG = String.format("required params:%s,%s,%s,%s \n\toptional params:%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
		URL.key(),
		TABLE_NAME.key(),
		USER_NAME.key(),
		PASSWORD.key(),
		OPTIONAL_MAX_RETRY_TIMES.key(),
		OPTIONAL_CONNECTION_MAX_ACTIVE.key(),
		OPTIONAL_BATCH_SIZE.key(),
		OPTIONAL_BATCH_WRITE_TIMEOUT_MS.key(),
		OPTIONAL_CONFLICT_MODE.key(),
		OPTIONAL_USE_COPY.key(),
		OPTIONAL_TARGET_SCHEMA.key(),
		OPTIONAL_EXCEPTION_MODE.key(),
		OPTIONAL_RESERVEMS.key(),
		OPTIONAL_CASE_SENSITIVE.key(),
		OPTIONAL_RETRY_WAIT_TIME.key(),
		OPTIONAL_WRITE_MODE.key());

	/**
	 * Arrays.asList gives a fixed-size list: add or remove throws UnsupportedOperationException.
	 * It holds the same sixteen keys as the help message, though in a slightly different order.
	 */
	public static final List<String> SUPPORTED_KEYS = Arrays.asList(URL.key(),
		TABLE_NAME.key(),
		USER_NAME.key(),
		PASSWORD.key(),
		OPTIONAL_MAX_RETRY_TIMES.key(),
		OPTIONAL_BATCH_SIZE.key(),
		OPTIONAL_BATCH_WRITE_TIMEOUT_MS.key(),
		OPTIONAL_CONNECTION_MAX_ACTIVE.key(),
		OPTIONAL_CONFLICT_MODE.key(),
		OPTIONAL_USE_COPY.key(),
		OPTIONAL_TARGET_SCHEMA.key(),
		OPTIONAL_EXCEPTION_MODE.key(),
		OPTIONAL_RESERVEMS.key(),
		OPTIONAL_CASE_SENSITIVE.key(),
		OPTIONAL_RETRY_WAIT_TIME.key(),
		OPTIONAL_WRITE_MODE.key()
	);

	/**
	 * Adds nothing to BlinkOptions.DIM; it only gives the ADBPG dimension options their own type
	 * name.
	 */
	public static class ADBPGDIM extends BlinkOptions.DIM {
	}

}
