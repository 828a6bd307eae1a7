package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Metric helper for metric related static formatting methods.
 */
@InterfaceAudience.Internal
public class MetricHelper {
    private static final String DEFAULT_TAG_ASSIGNER = "=";
    private static final String DEFAULT_TAG_DELIMITER = ":";

    /**
     * Format metric with tag with default pre-defined delimiters.
     *
     * @param metricName metric name
     * @param tagkv tag key and value, it should be organized as "key, value, key, value..."
     * @return formatted metric name
     */
    public static String formatMetricName(String metricName, String... tagkv) {
        // For ("m", "a", "1", "b", "2") the result is "m:a=1:b=2".
        StringBuilder sb = new StringBuilder(metricName);
        // Stopping at length - 1 drops a trailing key without a value; with no tags the name is
        // returned unchanged.
        for (int i = 0; i < tagkv.length - 1; i += 2) {
            sb.append(DEFAULT_TAG_DELIMITER);
            sb.append(tagkv[i]);
            sb.append(DEFAULT_TAG_ASSIGNER);
            sb.append(tagkv[i + 1]);
        }
        return sb.toString();
    }
}
