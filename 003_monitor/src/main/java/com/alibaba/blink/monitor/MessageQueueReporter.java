/*
 * Collects Flink metrics as they are registered and, on each scheduled report round, turns every
 * gauge, counter, histogram and meter into one or more numeric samples handed to the abstract send
 * method, which a subclass ties to a message queue client. open reads naming and tag settings from
 * the metric config and must run before any report, since names and tags are built from them; the
 * subclass client is set up at the end of open and closed in close. The registration methods fill
 * four maps keyed by metric under a lock, and report walks those maps without it, dropping the
 * round if they change mid-iteration. Each sample name joins prefix, project, job or cluster id,
 * scope and metric name with dots, and each sample carries the global config tags plus the metric
 * group's variables.
 */
package com.alibaba.blink.monitor;

import java.time.Instant;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.metrics.CharacterFilter;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.Gauge;
import org.apache.flink.metrics.Histogram;
import org.apache.flink.metrics.HistogramStatistics;
import org.apache.flink.metrics.Meter;
import org.apache.flink.metrics.Metric;
import org.apache.flink.metrics.MetricConfig;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.metrics.reporter.MetricReporter;
import org.apache.flink.metrics.reporter.Scheduled;
import org.apache.flink.runtime.metrics.dump.QueryScopeInfo;
import org.apache.flink.runtime.metrics.groups.FrontMetricGroup;
import org.apache.flink.runtime.metrics.scope.ScopeFormat;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message queue metrics reporter.
 */
public abstract class MessageQueueReporter implements Scheduled, MetricReporter, CharacterFilter {

	/**
	 * Uses the runtime class, so log lines carry the concrete subclass's name rather than this
	 * abstract one.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Matches any character other than ASCII letters, digits, dot, underscore and hyphen;
	 * filterCharacters replaces each match with an underscore.
	 */
	private static final Pattern NOT_ALLOWED_CHAR_PATTERN = Pattern.compile("[^a-zA-Z0-9._\\-]");

	/**
	 * Project for this cluster/job, if set would be appended before job-name/cluster-name if configured.
	 */
	public static final ConfigOption<String> PROJECT_NAME = ConfigOptions
		.key("_PROJECT_NAME")
		.noDefaultValue()
		.withDescription(
			"Project for this cluster/job, if set would be appended before job-name/cluster-name if configured.");

	/**
	 * Cluster name used for non-job specific metrics.
	 */
	public static final ConfigOption<String> CLUSTER_NAME = ConfigOptions
		.key("_FLINK_CLUSTER_NAME")
		.noDefaultValue()
		.withDescription("Cluster name used for non-job specific metrics.");

	/**
	 * Metrics name prefix, default is 'blink'.
	 */
	public static final ConfigOption<String> PREFIX = ConfigOptions
		.key("_PREFIX")
		.defaultValue("blink")
		.withDescription("Metrics name prefix, default is 'blink'.");

	/**
	 * Job name passed from metrics config, this value will override JobMetricGroup's job_name if configured.
	 */
	public static final ConfigOption<String> JOB_NAME = ConfigOptions
		.key("_JOB_NAME")
		.noDefaultValue()
		.withDescription("Job name passed from metrics config, this value will override JobMetricGroup's" +
			" job_name if configured.");

	/**
	 * Deployment name passed from metrics config.
	 */
	public static final ConfigOption<String> DEPLOYMENT_NAME = ConfigOptions
		.key("_DEPLOYMENT_NAME")
		.noDefaultValue()
		.withDescription("Deployment name passed from metrics config.");

	/**
	 * namespace name passed from metrics config.
	 */
	public static final ConfigOption<String> NAMESPACE_NAME = ConfigOptions
		.key("_NAMESPACE_NAME")
		.noDefaultValue()
		.withDescription("namespace name passed from metrics config.");

	/**
	 * The topic to which the reporter would send.
	 */
	public static final ConfigOption<String> TOPIC_NAME = ConfigOptions
		.key("_TOPIC_NAME")
		.defaultValue("metrics-topic")
		.withDescription("The topic to which the reporter would send.");

	/**
	 * Declared as string options with string defaults; open parses them itself, reading this one
	 * as an int.
	 */
	public static final ConfigOption<String> TAG_VALUE_LENGTH = ConfigOptions
		.key("tag.value.length")
		.defaultValue("64");

	/**
	 * Selects the single statistic reportJobFlinkLatency sends for the job latency histogram; only
	 * min, max, mean, p50, p95 and p99 produce a sample.
	 */
	public static final ConfigOption<String> LATENCY_AGG_TYPE = ConfigOptions
		.key("latency.agg")
		.defaultValue("p99");

	/**
	 * When true, open adds the percentile suffixes to the names logged at registration, and
	 * reportHistogram sends six extra quantile samples per histogram.
	 */
	public static final ConfigOption<String> ENABLE_HISTOGRAM_STATISTIC = ConfigOptions
		.key("histogram.statistic.enable")
		.defaultValue("false");

	/**
	 * Only these four options become global tags in configsMap; prefix, job name and topic are
	 * read in open but never attached as tags.
	 */
	private static final Map<String, ConfigOption<String>> CONF_KEY_MAP = new HashMap<String, ConfigOption<String>>() {{
		put(PROJECT_NAME.key(), PROJECT_NAME);
		put(CLUSTER_NAME.key(), CLUSTER_NAME);
		put(DEPLOYMENT_NAME.key(), DEPLOYMENT_NAME);
		put(NAMESPACE_NAME.key(), NAMESPACE_NAME);
	}};

	protected static final String FLINK_METRIC_LATENCY = "latency";

	protected static final String FIELD_DELIMITER = ".";
	/**
	 * Appended by prefix() after a dot, so a meter named x also yields x.rate and x.count.
	 */
	static final String METER_RATE_SUFFIX = "rate";
	static final String METER_COUNT_SUFFIX = "count";
	static final String HISTOGRAM_COUNT_SUFFIX = "count";
	static final String HISTOGRAM_MAX_SUFFIX = "max";
	static final String HISTOGRAM_MIN_SUFFIX = "min";
	static final String HISTOGRAM_MEAN_SUFFIX = "mean";
	static final String HISTOGRAM_50PERCENTILE_SUFFIX = "50percentile";
	static final String HISTOGRAM_75PERCENTILE_SUFFIX = "75percentile";
	static final String HISTOGRAM_95PERCENTILE_SUFFIX = "95percentile";
	static final String HISTOGRAM_98PERCENTILE_SUFFIX = "98percentile";
	static final String HISTOGRAM_99PERCENTILE_SUFFIX = "99percentile";
	static final String HISTOGRAM_999PERCENTILE_SUFFIX = "999percentile";
	/**
	 * Used only to log, at registration, the names a meter will produce; reportMeter appends its
	 * suffixes directly.
	 */
	private static final Set<String> METER_SUFFIXES = new HashSet<String>(){{
		add(METER_RATE_SUFFIX);
		add(METER_COUNT_SUFFIX);
	}};
	/**
	 * Mutable because open adds the percentile suffixes to it; being static, the set is shared by
	 * every reporter instance in the JVM. Like the meter set, it only drives debug logging.
	 */
	private static final Set<String> HISTOGRAM_SUFFIXES = new HashSet<String>(){{
		add(HISTOGRAM_COUNT_SUFFIX);
		add(HISTOGRAM_MAX_SUFFIX);
		add(HISTOGRAM_MIN_SUFFIX);
		add(HISTOGRAM_MEAN_SUFFIX);
	}};

	/**
	 * Global tags keyed by config option key, holding only non-blank values; open fills it and
	 * formMetricTags copies it into every sample's tags.
	 */
	protected final Map<String, String> configsMap = new HashMap<>();
	protected String projectName;
	protected String flinkClusterName;
	protected String deploymentName;
	protected String namespaceName;
	protected String prefix;
	protected String jobName;
	protected String topicName;

	/**
	 * Each registered metric maps to its name and group; names and tags are rebuilt from these on
	 * every report round rather than cached.
	 */
	private final Map<Gauge<?>, Tuple2<String, MetricGroup>> gauges = new HashMap<>();
	private final Map<Counter, Tuple2<String, MetricGroup>> counters = new HashMap<>();
	private final Map<Histogram, Tuple2<String, MetricGroup>> histograms = new HashMap<>();
	private final Map<Meter, Tuple2<String, MetricGroup>> meters = new HashMap<>();

	/**
	 * Read from environment variables in open; when set, they are added to every sample as the
	 * job_id and container_type tags.
	 */
	private String jobID;
	private String containerType;
	private String latencyAggType;

	private int maxTagValueLength;
	/**
	 * Volatile because close may run on a different thread than report, which checks it before
	 * every entry.
	 */
	private volatile boolean closed;
	private boolean enableHistogramStatistic;

	/**
	 * Called at the end of open, after every field a subclass might read has been set.
	 */
	abstract void initMessageQueueClient(MetricConfig metricConfig);

	abstract void closeMessageQueueClient();

	/**
	 * Called once per numeric sample; a meter makes three calls per round and a histogram four or
	 * ten.
	 */
	abstract void send(String metricName, long timestamp, double metricValue, Map<String, String> tags);

	@Override
	public void open(MetricConfig metricConfig) {
		closed = false;
		// Caps only tag values taken from group variables; global config tags and all tag keys are
		// not truncated.
		maxTagValueLength = metricConfig.getInteger(TAG_VALUE_LENGTH.key(), Integer.parseInt(TAG_VALUE_LENGTH.defaultValue()));
		latencyAggType = metricConfig.getString(LATENCY_AGG_TYPE.key(), LATENCY_AGG_TYPE.defaultValue());
		enableHistogramStatistic = metricConfig.getBoolean(ENABLE_HISTOGRAM_STATISTIC.key(), Boolean.parseBoolean(ENABLE_HISTOGRAM_STATISTIC.defaultValue()));
		this.prefix = metricConfig.getString(PREFIX.key(), PREFIX.defaultValue());
		this.jobName = metricConfig.getString(JOB_NAME.key(), JOB_NAME.defaultValue());
		this.deploymentName = metricConfig.getString(DEPLOYMENT_NAME.key(), DEPLOYMENT_NAME.defaultValue());
		this.namespaceName = metricConfig.getString(NAMESPACE_NAME.key(), NAMESPACE_NAME.defaultValue());
		this.topicName = metricConfig.getString(TOPIC_NAME.key(), TOPIC_NAME.defaultValue());

		// TOPIC_NAME has a default, so this throws IllegalArgumentException only when the config
		// explicitly sets a blank topic.
		Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(topicName), "Topic name " + topicName + " cannot be null or empty.");

		if (enableHistogramStatistic) {
			log.info("Enable histogram statistic");
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_50PERCENTILE_SUFFIX);
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_75PERCENTILE_SUFFIX);
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_95PERCENTILE_SUFFIX);
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_98PERCENTILE_SUFFIX);
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_99PERCENTILE_SUFFIX);
			HISTOGRAM_SUFFIXES.add(HISTOGRAM_999PERCENTILE_SUFFIX);
		}

		// A blank value is skipped with a warning, so later lookups such as the cluster and
		// project names see null instead of an empty string.
		for (Map.Entry<String, ConfigOption<String>> entry : CONF_KEY_MAP.entrySet()) {
			ConfigOption<String> configOption = entry.getValue();
			String value = metricConfig.getString(entry.getKey(), configOption.defaultValue());
			if (StringUtils.isNullOrWhitespaceOnly(value)) {
				log.warn("metric global tags key [{}] value is empty", configOption.key());
			} else {
				this.configsMap.put(configOption.key(), metricConfig.getString(entry.getKey(), configOption.defaultValue()));
			}
		}
		// Null when the cluster name is missing or blank; getMetricHierarchy then throws for any
		// group without a job name variable.
		this.flinkClusterName = configsMap.get(CLUSTER_NAME.key());
		this.projectName = configsMap.get(PROJECT_NAME.key());
		this.jobID = System.getenv("_FLINK_JOB_ID");
		this.containerType = System.getenv("_FLINK_CONTAINER_TYPE");

		initMessageQueueClient(metricConfig);

		log.info("Start the monitor reporter with topicName: {}, projectName: {}", topicName, projectName);
	}

	@Override
	public void close() {
		// The flag is set before the client is closed, so a report round running at the same time
		// stops at its next entry instead of sending the rest on a closed client.
		closed = true;
		closeMessageQueueClient();
		log.info("Stop the monitor reporter: {topic: {}, projectName: {}}", topicName, projectName);
	}

	// ------------------------------------------------------------------------
	//  adding / removing metrics
	// ------------------------------------------------------------------------

	@Override
	public void notifyOfAddedMetric(Metric metric, String metricName, MetricGroup metricGroup) {
		// Registration holds the reporter's lock, but report() iterates these maps without it,
		// which is why report() tolerates ConcurrentModificationException.
		synchronized (this) {
			Tuple2<String, MetricGroup> metricNameGroup = new Tuple2<>(metricName, metricGroup);
			// Checks run in this order, so a metric implementing several interfaces is stored only
			// under the first match; an unknown type is logged and never reported.
			if (metric instanceof Counter) {
				counters.put((Counter) metric, metricNameGroup);
				if (log.isDebugEnabled()) {
					log.debug("Register metric with name : {}", formMetricName(metricNameGroup));
				}
			} else if (metric instanceof Gauge) {
				gauges.put((Gauge<?>) metric, metricNameGroup);
				if (log.isDebugEnabled()) {
					log.debug("Register metric with name : {}", formMetricName(metricNameGroup));
				}
			} else if (metric instanceof Histogram) {
				histograms.put((Histogram) metric, metricNameGroup);
				// Only logs the derived names; nothing is sent until report() runs.
				for (String histogramSuffix : HISTOGRAM_SUFFIXES) {
					if (log.isDebugEnabled()) {
						log.debug("Register metric with name : {}", prefix(formMetricName(metricNameGroup), histogramSuffix));
					}
				}
			} else if (metric instanceof Meter) {
				meters.put((Meter) metric, metricNameGroup);
				if (log.isDebugEnabled()) {
					log.debug("Register QPS metric with name : {}", formMetricName(metricNameGroup));
				}
				for (String meterSuffix : METER_SUFFIXES) {
					if (log.isDebugEnabled()) {
						log.debug("Register metric with name : {}", prefix(formMetricName(metricNameGroup), meterSuffix));
					}
				}
			} else {
				log.warn("Cannot add unknown metric type {}. This indicates that the reporter " +
							"does not support this metric type.", metric.getClass().getName());
			}
		}
	}

	@Override
	public void notifyOfRemovedMetric(Metric metric, String metricName, MetricGroup metricGroup) {
		synchronized (this) {
			if (metric instanceof Counter) {
				// Removal is by map key, so the instance passed at registration must be passed
				// here; a metric that was never registered leaves the maps unchanged.
				counters.remove(metric);
			} else if (metric instanceof Gauge) {
				gauges.remove(metric);
			} else if (metric instanceof Histogram) {
				histograms.remove(metric);
			} else if (metric instanceof Meter) {
				meters.remove(metric);
			} else {
				log.warn("Cannot remove unknown metric type {}. This indicates that the reporter " +
							"does not support this metric type.", metric.getClass().getName());
			}
		}
	}

	// ------------------------------------------------------------------------
	//  scheduled reporting
	// ------------------------------------------------------------------------

	@Override
	public String filterCharacters(String input) {
		// Integer.MAX_VALUE means no truncation, only character replacement; this overload is the
		// one reached through the CharacterFilter interface, including the scope lookup in
		// formMetricName.
		return filterCharacters(input, Integer.MAX_VALUE);
	}

	@Override
	public void report() {
		try {
			// One timestamp for the whole round, so every sample sent in it carries the same time
			// however long sending takes.
			long timestamp = Instant.now().toEpochMilli();
			for (Map.Entry<Gauge<?>, Tuple2<String, MetricGroup>> entry : gauges.entrySet()) {
				// Checked before each entry, so a close during the round stops further sends on
				// the closed client.
				if (closed) {
					return;
				}
				Tuple2<String, MetricGroup> metricInfo = entry.getValue();
				reportGauge(formMetricName(metricInfo), formMetricTags(metricInfo.f1, metricInfo.f0), entry.getKey(), timestamp);
			}
			for (Map.Entry<Counter, Tuple2<String, MetricGroup>> entry : counters.entrySet()) {
				if (closed) {
					return;
				}
				reportCounter(formMetricName(entry.getValue()), formMetricTags(entry.getValue().f1, entry.getValue().f0), entry.getKey(), timestamp);
			}
			for (Map.Entry<Histogram, Tuple2<String, MetricGroup>> entry : histograms.entrySet()) {
				if (closed) {
					return;
				}
				Tuple2<String, MetricGroup> metricInfo = entry.getValue();
				String metricName = formMetricName(metricInfo);

				MetricHierarchy metricHierarchy = getMetricHierarchy(metricInfo.f1);
				// The job latency histogram is recognised by exact name: with prefix blink, no
				// project, job wc and an empty scope, a metric named latency forms
				// blink.wc.latency, which equals formJobFlinkLatencyMetricName("wc"), so one
				// aggregated value is sent instead of the full statistics.
				if (metricHierarchy.isJob() && formJobFlinkLatencyMetricName(metricHierarchy.getId()).equals(metricName)) {
					reportJobFlinkLatency(metricName, formMetricTags(metricInfo.f1, metricInfo.f0), entry.getKey(), timestamp);
				} else {
					reportHistogram(formMetricName(entry.getValue()), formMetricTags(entry.getValue().f1, entry.getValue().f0), entry.getKey(), timestamp);
				}
			}
			for (Map.Entry<Meter, Tuple2<String, MetricGroup>> entry : meters.entrySet()) {
				if (closed) {
					return;
				}
				reportMeter(formMetricName(entry.getValue()), formMetricTags(entry.getValue().f1, entry.getValue().f0), entry.getKey(), timestamp);
			}
		} catch (ConcurrentModificationException | NoSuchElementException e) {
			// ignore - may happen when metrics are concurrently added or removed
			// report next time
		}
	}

	/**
	 * Package-private accessors for fields set in open; the ones without a config default may
	 * return null.
	 */
	String getFlinkClusterName() {
		return flinkClusterName;
	}

	String getPrefix() {
		return prefix;
	}

	String getTopicName() {
		return topicName;
	}

	String getProjectName() {
		return projectName;
	}

	String getJobName() {
		return jobName;
	}

	String getDeploymentName() {
		return deploymentName;
	}

	String getNameSpaceName() {
		return namespaceName;
	}

	// ------------------------------------------------------------------------
	//  Utilities
	// ------------------------------------------------------------------------

	/**
	 * Return metric name formatted with dot-separated information.
	 */
	protected String formMetricName(Tuple2<String, MetricGroup> metricInfo) {
		// Builds prefix.project.id.scope.name, skipping absent parts; e.g. prefix blink, project
		// p, job wc, scope s and name numRecords give blink.p.wc.s.numRecords.
		StringBuilder strBuf = new StringBuilder();

		if (!StringUtils.isNullOrWhitespaceOnly(prefix)) {
			// Prefix and project are appended unfiltered, whereas the hierarchy id and the metric
			// name pass through filterCharacters.
			strBuf.append(prefix).append(FIELD_DELIMITER);
		}

		// put project_name before job_name
		if (projectName != null) {
			strBuf.append(projectName).append(FIELD_DELIMITER);
		}

		// Throws NullPointerException through getMetricHierarchy when neither a job name nor a
		// cluster name is available.
		MetricHierarchy metricHierarchy = getMetricHierarchy(metricInfo.f1);
		strBuf.append(filterCharacters(metricHierarchy.getId())).append(FIELD_DELIMITER);

		// Throws IllegalStateException for other group types, since only a FrontMetricGroup
		// exposes the reference group that yields the query scope.
		Preconditions.checkState(metricInfo.f1 instanceof FrontMetricGroup,
			"The MetricGroup passed by calling MetricReporter.notifyOfAddedMetric() should be a FrontMetricGroup instance.");
		// This reporter is passed as the character filter used in building the scope string.
		QueryScopeInfo info = ((FrontMetricGroup) metricInfo.f1).getReference().getQueryServiceMetricInfo(this);

		if (info.scope == null || info.scope.isEmpty()) {
			// empty
		} else {
			strBuf.append(info.scope).append(FIELD_DELIMITER);
		}

		if (metricInfo.f0 == null || metricInfo.f0.isEmpty()) {
			// empty
		} else {
			strBuf.append(filterCharacters(metricInfo.f0));
		}
		return strBuf.toString();
	}

	/**
	 * Mirrors the leading part of formMetricName with latency appended; both must build prefix and
	 * project the same way, or the equality test in report() never matches and latency is sent as
	 * a full histogram.
	 */
	protected String formJobFlinkLatencyMetricName(String jobName) {
		Preconditions.checkNotNull(jobName, "jobName must not be null.");
		StringBuilder strBuf = new StringBuilder();

		if (!StringUtils.isNullOrWhitespaceOnly(prefix)) {
			strBuf.append(prefix).append(FIELD_DELIMITER);
		}

		if (projectName != null) {
			strBuf.append(projectName).append(FIELD_DELIMITER);
		}

		strBuf.append(filterCharacters(jobName)).append(FIELD_DELIMITER).append(FLINK_METRIC_LATENCY);

		return strBuf.toString();
	}

	/**
	 * Formats the metric tags.
	 */
	protected Map<String, String> formMetricTags(MetricGroup group, String metricName) {
		// Later puts overwrite earlier ones, so a group variable replaces a global tag with the
		// same filtered key, and job_id and container_type replace both.
		Map<String, String> metricTagsMap = new HashMap<>();
		for (Map.Entry<String, String> entry : configsMap.entrySet()) {
			String value = entry.getValue();
			if (value != null) {
				metricTagsMap.put(filterCharacters(entry.getKey()), filterCharacters(value));
			}
		}

		Map<String, String> variables = group.getAllVariables();
		for (Map.Entry<String, String> entry : variables.entrySet()) {
			// Flink variable keys are wrapped in angle brackets, so stripping the first and last
			// character turns <job_name> into job_name; values are cut to maxTagValueLength, 64 by
			// default, before filtering.
			metricTagsMap
				.put(filterCharacters(entry.getKey().substring(1, entry.getKey().length() - 1)),
					filterCharacters(entry.getValue(), maxTagValueLength));
		}

		// Added unfiltered and untruncated, unlike the other tags.
		if (jobID != null) {
			metricTagsMap.put("job_id", jobID);
		}
		if (containerType != null) {
			metricTagsMap.put("container_type", containerType);
		}

		return metricTagsMap;
	}

	protected String filterCharacters(String input, int maxLength) {
		// Truncates before replacing, so the output never exceeds maxLength and each replaced
		// character stays one character: with maxLength 3, a/b:c becomes a/b, then a_b.
		return NOT_ALLOWED_CHAR_PATTERN.matcher(input.substring(0, Math.min(maxLength, input.length()))).replaceAll("_");
	}

	/**
	 * Sends three samples: the rate under the plain name, the same rate under name.rate, and the
	 * count under name.count, widened to a double.
	 */
	private void reportMeter(String metricName, Map<String, String> metricTagsMap, Meter meter, long timestamp) {
		if (metricName == null || metricTagsMap == null || meter == null) {
			return;
		}

		// report qps
		send(metricName, timestamp, meter.getRate(), metricTagsMap);

		// report rate
		send(prefix(metricName, METER_RATE_SUFFIX), timestamp, meter.getRate(), metricTagsMap);

		// report count
		send(prefix(metricName, METER_COUNT_SUFFIX), timestamp, meter.getCount(), metricTagsMap);
	}

	/**
	 * The count comes from the histogram itself, while max, min, mean and quantiles come from one
	 * statistics snapshot; a null snapshot sends nothing, not even the count.
	 */
	private void reportHistogram(String metricsName, Map<String, String> metricTagsMap, Histogram histogram,
								 long timestamp) {
		if (metricsName == null || metricTagsMap == null || histogram == null) {
			return;
		}

		HistogramStatistics statistics = histogram.getStatistics();
		if (statistics != null) {
			send(prefix(metricsName, HISTOGRAM_COUNT_SUFFIX), timestamp, histogram.getCount(), metricTagsMap);
			send(prefix(metricsName, HISTOGRAM_MAX_SUFFIX), timestamp, statistics.getMax(), metricTagsMap);
			send(prefix(metricsName, HISTOGRAM_MIN_SUFFIX), timestamp, statistics.getMin(), metricTagsMap);
			send(prefix(metricsName, HISTOGRAM_MEAN_SUFFIX), timestamp, statistics.getMean(), metricTagsMap);

			// Quantiles follow this instance's flag, not the static suffix set, so each reporter
			// decides for itself what it sends.
			if (enableHistogramStatistic) {
				send(prefix(metricsName, HISTOGRAM_50PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.5), metricTagsMap);
				send(prefix(metricsName, HISTOGRAM_75PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.75), metricTagsMap);
				send(prefix(metricsName, HISTOGRAM_95PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.95), metricTagsMap);
				send(prefix(metricsName, HISTOGRAM_98PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.98), metricTagsMap);
				send(prefix(metricsName, HISTOGRAM_99PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.99), metricTagsMap);
				send(prefix(metricsName, HISTOGRAM_999PERCENTILE_SUFFIX), timestamp, statistics.getQuantile(0.999), metricTagsMap);
			}
		}
	}

	/**
	 * Reports the job latency histogram as a single value chosen by the configured aggregation type.
	 */
	private void reportJobFlinkLatency(String metricName, Map<String, String> metricTagsMap, Histogram histogram,
									   long timestamp) {
		if (metricName == null || metricTagsMap == null || histogram == null) {
			return;
		}

		HistogramStatistics statistics = histogram.getStatistics();
		if (statistics != null) {
			double latency = 0;
			// latencyAggType defaults to p99; any value outside these six cases returns without
			// sending, so the initial 0 is never sent.
			switch (latencyAggType) {
				case "min":
					latency = statistics.getMin();
					break;
				case "max":
					latency = statistics.getMax();
					break;
				case "mean":
					latency = statistics.getMean();
					break;
				case "p50":
					latency = statistics.getQuantile(0.5);
					break;
				case "p95":
					latency = statistics.getQuantile(0.95);
					break;
				case "p99":
					latency = statistics.getQuantile(0.99);
					break;
				default:
					return;
			}

			send(metricName, timestamp, latency, metricTagsMap);
		}
	}

	private void reportCounter(String metricsName, Map<String, String> metricTagsMap, Counter counter, long timestamp) {
		if (metricsName == null || metricTagsMap == null || counter == null) {
			return;
		}

		// The long count is widened to a double for send.
		send(metricsName, timestamp, counter.getCount(), metricTagsMap);
	}

	private void reportGauge(String metricsName, Map<String, String> metricTagsMap, Gauge<?> gauge, long timestamp) {
		if (metricsName == null || metricTagsMap == null || gauge == null || gauge.getValue() == null) {
			return;
		}

		try {
			// Converts through toString, so numeric gauges of any boxed type work (an Integer 5
			// sends 5.0), while non-numeric values such as a Boolean or text are skipped without a
			// log.
			send(metricsName, timestamp, Double.valueOf(gauge.getValue().toString()), metricTagsMap);
		} catch (NumberFormatException nfe) {
			// not a number, ignore
		}
	}

	/**
	 * Pairs the id used as the third name segment with whether it came from a job-level group;
	 * report() uses isJob to decide whether the latency name check applies.
	 */
	private static class MetricHierarchy {
		private final String id;
		private final boolean isJob;

		public MetricHierarchy(String id, boolean isJob) {
			this.id = id;
			this.isJob = isJob;
		}

		public String getId() {
			return id;
		}

		public boolean isJob() {
			return isJob;
		}
	}

	/**
	 * A group is job-level when its variables contain the job name key; a non-blank configured job
	 * name then overrides the group's value, and other groups use the cluster name.
	 */
	private MetricHierarchy getMetricHierarchy(MetricGroup group) {
		String hierarchyId = null;
		boolean isJob = false;
		Map<String, String> allVariables = group.getAllVariables();
		if (allVariables.containsKey(ScopeFormat.SCOPE_JOB_NAME)) {
			isJob = true;
			hierarchyId = StringUtils.isNullOrWhitespaceOnly(jobName) ? allVariables.get(ScopeFormat.SCOPE_JOB_NAME) : jobName;
		} else {
			hierarchyId = flinkClusterName;
		}

		// Throws rather than build a name with a missing segment, so a group lacking both names
		// stops the report round.
		Preconditions.checkNotNull(hierarchyId, "hierarchyId must not be null.");
		return new MetricHierarchy(hierarchyId, isJob);
	}

	/**
	 * Joins the parts with dots, e.g. prefix("a.b", "rate") gives a.b.rate; with no parts it
	 * returns an empty string.
	 */
	private String prefix(String... names) {
		if (names.length > 0) {
			StringBuilder stringBuilder = new StringBuilder(names[0]);
			for (int i = 1; i < names.length; i++) {
				stringBuilder.append(FIELD_DELIMITER).append(names[i]);
			}

			return stringBuilder.toString();
		}
		return "";
	}
}
