/*
 * Stand-in for the stream engine's org.apache.flink.api.common.state.SortedMapState: keyed state
 * holding a map sorted by key (not in Apache Flink 1.5.1).
 */
package org.apache.flink.api.common.state;

/**
 * Keyed state holding a map sorted by its keys.
 */
public interface SortedMapState<K, V> extends State {
}
