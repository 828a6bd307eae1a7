package com.alibaba.blink.table.connectors.conf;

import org.apache.flink.configuration.ConfigOption;

import static org.apache.flink.configuration.ConfigOptions.key;

/**
 * Options of the connectors, grouped by kind, and of the job.
 */
public class BlinkOptions {

	/**
	 * Project, job name and ZooKeeper quorum of a job that is upgraded by shadow; set in the global
	 * job parameters.
	 */
	public static final ConfigOption<String> INNER_SAMPLE_PROJECT = key("blink.inner.sample.project").noDefaultValue();
	/**
	 * Read together with INNER_SAMPLE_PROJECT; with no default, an unset option reads as null.
	 */
	public static final ConfigOption<String> INNER_SAMPLE_JOB_NAME = key("blink.inner.sample.jobName").noDefaultValue();
	public static final ConfigOption<String> INNER_SAMPLE_ZK_QUORUM = key("blink.inner.sample.zkQuorum").noDefaultValue();

	/**
	 * Time zone of the job's times; empty for the JVM's.
	 */
	public static final ConfigOption<String> TIME_ZONE = key("timeZone").defaultValue("");
	/**
	 * Off unless the job sets it.
	 */
	public static final ConfigOption<Boolean> TIMESTAMP_RESERVE_MILLISECOND = key("timestampReserveMillisecond").defaultValue(false);
	/**
	 * How the job runs: "batchExec" for a batch job.
	 */
	public static final ConfigOption<String> BLINK_ENVIRONMENT_TYPE_KEY = key("blinkEnvironmentTypeKey").defaultValue("");
	/**
	 * Start of a source's read in epoch milliseconds; -1 for none.
	 */
	public static final ConfigOption<Long> START_TIME_MILLS = key("startTimeMs").defaultValue(-1L);
	/**
	 * Both flags are off unless the job sets them.
	 */
	public static final ConfigOption<Boolean> OPTIONAL_EXIT_AFTER_FINISH = key("exitAfterFinish").defaultValue(false);
	public static final ConfigOption<Boolean> DISABLE_DEFAULT_PARSER = key("disableDefaultParser").defaultValue(false);

	/**
	 * DataHub source and sink.
	 */
	public static class DataHub {
		/**
		 * The keys carry no connector prefix, so names like project or endpoint are the same
		 * strings any other connector's option may use.
		 */
		public static final ConfigOption<String> END_POINT = key("endpoint").noDefaultValue();
		public static final ConfigOption<String> PROJECT_NAME = key("project").noDefaultValue();
		public static final ConfigOption<String> TOPIC = key("topic").noDefaultValue();
		public static final ConfigOption<String> ACCESS_ID = key("accessid").noDefaultValue();
		public static final ConfigOption<String> ACCESS_KEY = key("accesskey").noDefaultValue();
		public static final ConfigOption<String> OPTIONAL_START_TIME = key("startTime").noDefaultValue();
		public static final ConfigOption<String> OPTIONAL_END_TIME = key("endTime").noDefaultValue();
		/**
		 * Defaults: 20 retries, 1000 ms between them.
		 */
		public static final ConfigOption<Integer> OPTIONAL_MAX_RETRY_TIMES = key("maxRetryTimes").defaultValue(20);
		public static final ConfigOption<Integer> OPTIONAL_WRITE_BUFFER_SIZE = key("bufferSize").defaultValue(5000);
		public static final ConfigOption<Integer> OPTIONAL_WRITE_BATCH_SIZE = key("batchSize").defaultValue(300);
		public static final ConfigOption<Integer> OPTIONAL_BATCH_READ_SIZE = key("batchReadSize").defaultValue(10);
		/**
		 * Milliseconds, like retryIntervalMs.
		 */
		public static final ConfigOption<Long> OPTIONAL_WRITE_BATCH_TIMEOUT_MS = key("batchWriteTimeoutMs").defaultValue(5000L);
		public static final ConfigOption<Long> OPTIONAL_RETRY_INTERVAL_MS = key("retryIntervalMs").defaultValue(1000L);
		public static final ConfigOption<Boolean> OPTIONAL_IS_BLOB = key("isBlob").defaultValue(false);
		/**
		 * Texts for an error on a missing required option; they list the five options above that
		 * have no default.
		 */
		public static final String PARAMS_WRITER_HELP_MSG = "A DataHub sink needs endpoint, project, topic, accessId and accessKey.";
		public static final String PARAMS_READER_HELP_MSG = "A DataHub source needs endpoint, project, topic, accessId and accessKey.";
	}

	/**
	 * Options of dimension tables; a connector's dimension options extend it.
	 */
	public static class DIM {
	}

	/**
	 * HBase sink.
	 */
	public static class HBASE {
		/**
		 * HBASE and HBASESCAN use the same tableName and zkQuorum keys, so one table property sets
		 * both.
		 */
		public static final ConfigOption<String> TABLE_NAME = key("tableName").noDefaultValue();
		public static final ConfigOption<String> ZK_QUORUM = key("zkQuorum").noDefaultValue();
	}

	/**
	 * HBase scan source.
	 */
	public static class HBASESCAN {
		public static final ConfigOption<String> TABLE_NAME = key("tableName").noDefaultValue();
		public static final ConfigOption<String> ZK_QUORUM = key("zkQuorum").noDefaultValue();
		public static final ConfigOption<String> SCAN = key("scan").noDefaultValue();
	}
}
