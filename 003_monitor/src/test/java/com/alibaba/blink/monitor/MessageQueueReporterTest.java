/*
 * Checks how the message queue reporter names, tags and filters metrics, using a subclass whose
 * client hooks only set a flag and whose send stores each message in a map keyed by metric name. A
 * helper builds a MetricConfig from key/value pairs and opens the reporter. Metrics are then
 * registered under a job group or a task manager group, and report() runs once before the map is
 * read, so each assertion sees what that single report pass produced. The last test checks that
 * open rejects a blank topic before the client hook runs.
 */
package com.alibaba.blink.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.metrics.Histogram;
import org.apache.flink.metrics.MeterView;
import org.apache.flink.metrics.MetricConfig;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.metrics.SimpleCounter;
import org.apache.flink.runtime.metrics.DescriptiveStatisticsHistogram;
import org.apache.flink.runtime.metrics.groups.FrontMetricGroup;
import org.apache.flink.runtime.metrics.groups.UnregisteredMetricGroups;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Naming and tag rules of the reporter, through a subclass that keeps what it sends.
 */
public class MessageQueueReporterTest {

	/**
	 * Because sent is keyed by metric name, a name produced twice keeps only its last message. The
	 * tests therefore read results by their full generated names.
	 */
	static class InMemoryReporter extends MessageQueueReporter {
		final Map<String, MetricMessage> sent = new HashMap<>();
		boolean clientCreated;

		@Override
		void initMessageQueueClient(MetricConfig metricConfig) {
			// Lets a test see whether open got as far as the client hook.
			clientCreated = true;
		}

		@Override
		void closeMessageQueueClient() {
		}

		@Override
		void send(String metricName, long timestamp, double metricValue, Map<String, String> tags) {
			sent.put(metricName, new MetricMessage(metricName, timestamp, metricValue, tags));
		}
	}

	/**
	 * Takes config keys and values in alternating order. An odd count throws
	 * ArrayIndexOutOfBoundsException when the loop reads the value for the last key.
	 */
	private static InMemoryReporter open(String... keyValues) {
		MetricConfig config = new MetricConfig();
		for (int i = 0; i < keyValues.length; i += 2) {
			config.setProperty(keyValues[i], keyValues[i + 1]);
		}
		InMemoryReporter reporter = new InMemoryReporter();
		reporter.open(config);
		return reporter;
	}

	private static MetricGroup jobGroup() {
		// Wraps an unregistered job group on a task manager; its job name UnregisteredJob appears
		// in the expected names below.
		return new FrontMetricGroup<>(0, UnregisteredMetricGroups.createUnregisteredTaskManagerJobMetricGroup());
	}

	@Test
	public void namesAndTagsEveryMetricType() {
		// A tag.value.length of 4 cuts tag values to four characters, so the job_name tag becomes
		// Unre while the metric name keeps the whole job name.
		InMemoryReporter reporter = open("_PROJECT_NAME", "p", "_FLINK_CLUSTER_NAME", "c", "tag.value.length", "4");
		SimpleCounter counter = new SimpleCounter();
		counter.inc(3);
		Histogram histogram = new DescriptiveStatisticsHistogram(10);
		histogram.update(2);
		histogram.update(4);
		reporter.notifyOfAddedMetric(counter, "in records", jobGroup());
		reporter.notifyOfAddedMetric(new MeterView(counter, 60), "rate", jobGroup());
		reporter.notifyOfAddedMetric(histogram, "sizes", jobGroup());
		// A gauge that returns the string true; it is expected to be left out of the report
		// entirely.
		reporter.notifyOfAddedMetric((org.apache.flink.metrics.Gauge<String>) () -> "true", "flag", jobGroup());
		// A task manager group rather than a job group, so this metric is expected under the
		// cluster name c instead of a job name.
		reporter.notifyOfAddedMetric(new SimpleCounter(), "tm", new FrontMetricGroup<>(0, UnregisteredMetricGroups.createUnregisteredTaskManagerMetricGroup()));
		reporter.report();

		// The name is blink, then the project, then the job name, then the metric name with its
		// space replaced by an underscore.
		MetricMessage records = reporter.sent.get("blink.p.UnregisteredJob.in_records");
		assertEquals(3.0, records.getValue(), 0.0);
		Map<String, String> tags = records.getMetricsTags();
		assertEquals("p", tags.get("_PROJECT_NAME"));
		assertEquals("c", tags.get("_FLINK_CLUSTER_NAME"));
		assertEquals("Unre", tags.get("job_name"));
		// A meter yields two messages with the suffixes rate and count; count is the wrapped
		// counter's value, 3.
		assertTrue(reporter.sent.containsKey("blink.p.UnregisteredJob.rate.rate"));
		assertEquals(3.0, reporter.sent.get("blink.p.UnregisteredJob.rate.count").getValue(), 0.0);
		// Histogram values 2 and 4 give max 4 and mean 3, and no 99percentile message is expected.
		assertEquals(4.0, reporter.sent.get("blink.p.UnregisteredJob.sizes.max").getValue(), 0.0);
		assertEquals(3.0, reporter.sent.get("blink.p.UnregisteredJob.sizes.mean").getValue(), 0.0);
		assertFalse(reporter.sent.containsKey("blink.p.UnregisteredJob.sizes.99percentile"));
		assertFalse(reporter.sent.containsKey("blink.p.UnregisteredJob.flag"));
		assertEquals(0.0, reporter.sent.get("blink.p.c.tm").getValue(), 0.0);
	}

	@Test
	public void sendsTheJobLatencyAsOneAggregate() {
		InMemoryReporter reporter = open("_JOB_NAME", "my job", "latency.agg", "max");
		Histogram latency = new DescriptiveStatisticsHistogram(10);
		latency.update(5);
		latency.update(9);
		reporter.notifyOfAddedMetric(latency, "latency", jobGroup());
		reporter.report();

		List<String> names = new ArrayList<>(reporter.sent.keySet());
		assertEquals(1, names.size());
		assertEquals(9.0, reporter.sent.get("blink.my_job.latency").getValue(), 0.0);
	}

	@Test
	public void blankTopicStopsOpenBeforeTheClient() {
		InMemoryReporter reporter = new InMemoryReporter();
		MetricConfig config = new MetricConfig();
		config.setProperty("_TOPIC_NAME", " ");
		try {
			reporter.open(config);
			fail();
		} catch (IllegalArgumentException e) {
			assertFalse(reporter.clientCreated);
		}
	}
}
