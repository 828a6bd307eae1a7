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
	public static final ConfigOption<String> INNER_SAMPLE_JOB_NAME = key("blink.inner.sample.jobName").noDefaultValue();
	public static final ConfigOption<String> INNER_SAMPLE_ZK_QUORUM = key("blink.inner.sample.zkQuorum").noDefaultValue();

	/**
	 * Options of dimension tables; a connector's dimension options extend it.
	 */
	public static class DIM {
	}

	/**
	 * HBase sink.
	 */
	public static class HBASE {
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
