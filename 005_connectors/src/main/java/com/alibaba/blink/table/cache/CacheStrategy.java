package com.alibaba.blink.table.cache;

import java.io.Serializable;

/**
 * How a dimension-table lookup caches what it fetched: an LRU cache of up to {@code size} keys
 * whose entries expire {@code ttlMs} after they were written (never when ttlMs <= 0), or no cache.
 * {@code cacheEmpty} tells whether a key that matched nothing is cached too.
 */
public class CacheStrategy implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long size;
	private final long ttlMs;
	private final boolean cacheEmpty;

	private CacheStrategy(long size, long ttlMs, boolean cacheEmpty) {
		this.size = size;
		this.ttlMs = ttlMs;
		this.cacheEmpty = cacheEmpty;
	}

	/**
	 * No check of the arguments; ttlMs is milliseconds, e.g. 600000 keeps an entry ten minutes.
	 */
	public static CacheStrategy lru(long size, long ttlMs, boolean cacheEmpty) {
		return new CacheStrategy(size, ttlMs, cacheEmpty);
	}

	public static CacheStrategy none() {
		// Size 0 and no caching of empty results: nothing is kept.
		return new CacheStrategy(0, 0, false);
	}

	public long getSize() {
		return size;
	}

	public long getTtlMs() {
		return ttlMs;
	}

	/**
	 * Whether the whole table is loaded into the cache; none of the strategies here does.
	 */
	public boolean isAllCache() {
		// Fixed false, whatever size and ttlMs are.
		return false;
	}

	public boolean isCacheEmpty() {
		return cacheEmpty;
	}
}
