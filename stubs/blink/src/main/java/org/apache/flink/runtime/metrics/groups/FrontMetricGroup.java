/*
 * Stand-in for the stream engine's FrontMetricGroup: Apache Flink 1.5.1's class plus getReference(),
 * which the engine has and Apache Flink lacks. It comes first on the classpath, so that Apache
 * Flink's metric registry creates this class for each reporter.
 */
package org.apache.flink.runtime.metrics.groups;

import org.apache.flink.metrics.CharacterFilter;

/**
 * Metric group handed to a reporter: it wraps the group that holds the metric and knows the index
 * of the reporter it is handed to.
 */
public class FrontMetricGroup<P extends AbstractMetricGroup<?>> extends ProxyMetricGroup<P> {

	protected int reporterIndex;

	public FrontMetricGroup(int reporterIndex, P reference) {
		super(reference);
		this.reporterIndex = reporterIndex;
	}

	public P getReference() {
		return parentMetricGroup;
	}

	@Override
	public String getMetricIdentifier(String metricName) {
		return parentMetricGroup.getMetricIdentifier(metricName, null, reporterIndex);
	}

	@Override
	public String getMetricIdentifier(String metricName, CharacterFilter filter) {
		return parentMetricGroup.getMetricIdentifier(metricName, filter, reporterIndex);
	}

	public String getLogicalScope(CharacterFilter filter) {
		return parentMetricGroup.getLogicalScope(filter);
	}

	public String getLogicalScope(CharacterFilter filter, char delimiter) {
		return parentMetricGroup.getLogicalScope(filter, delimiter);
	}
}
