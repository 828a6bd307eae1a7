/*
 * Stand-in for the stream engine's org.apache.flink.api.common.state.SortedMapStateDescriptor: the
 * descriptor of a SortedMapState (not in Apache Flink 1.5.1).
 */
package org.apache.flink.api.common.state;

/**
 * Describes a SortedMapState.
 */
public class SortedMapStateDescriptor<K, V> {
}
