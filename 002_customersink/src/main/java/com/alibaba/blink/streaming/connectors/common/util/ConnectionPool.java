package com.alibaba.blink.streaming.connectors.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared resources by name, such as one data source per table. put and get each count a user;
 * remove releases one and returns true only when the last user released it, which then closes
 * the resource.
 */
public class ConnectionPool<T> {

	private final Map<String, T> resources = new HashMap<>();
	private final Map<String, Integer> users = new HashMap<>();

	public synchronized boolean contains(String name) {
		return resources.containsKey(name);
	}

	public synchronized T get(String name) {
		users.merge(name, 1, Integer::sum);
		return resources.get(name);
	}

	public synchronized void put(String name, T resource) {
		resources.put(name, resource);
		// A put sets the count to 1, replacing any earlier count for the name.
		users.put(name, 1);
	}

	public synchronized boolean remove(String name) {
		Integer count = users.get(name);
		if (count == null) {
			return false;
		}
		if (count > 1) {
			users.put(name, count - 1);
			return false;
		}
		// Last user released: both maps drop the name. Closing the resource is left to the caller.
		users.remove(name);
		resources.remove(name);
		return true;
	}
}
