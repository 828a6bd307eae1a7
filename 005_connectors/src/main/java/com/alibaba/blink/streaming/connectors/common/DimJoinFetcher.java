package com.alibaba.blink.streaming.connectors.common;

import com.alibaba.blink.streaming.connectors.common.util.BaseRowGetter;
import com.alibaba.blink.table.cache.CacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.flink.api.common.functions.AbstractRichFunction;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.Gauge;
import org.apache.flink.metrics.Histogram;
import org.apache.flink.metrics.Meter;
import org.apache.flink.metrics.MeterView;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.runtime.metrics.DescriptiveStatisticsHistogram;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.plan.schema.IndexKey;

/**
 * Base of the dimension-table lookups: a rich function that the engine opens with its runtime
 * context. open creates the metrics and the caches the CacheStrategy asks for, then calls
 * openConnection; close calls closeConnection. A lookup caches the row of a unique index in
 * one2oneCache and the rows of a non-unique one in one2manyCache; a key that matched nothing is
 * cached as NULL_BASEROW or EMPTY_ROW_LIST.
 */
public abstract class DimJoinFetcher extends AbstractRichFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * A non-null marker for a cached miss, because LookupCache.get returns null for a key it does
	 * not hold.
	 */
	protected static final BaseRow NULL_BASEROW = new GenericRow(0);
	protected static final List<BaseRow> EMPTY_ROW_LIST = Collections.emptyList();

	protected final String sqlTableName;
	protected final IndexKey index;
	protected final CacheStrategy cacheStrategy;

	protected transient Meter fetchQPS;
	protected transient Meter cacheHitQPS;
	protected transient Meter fetchHitQPS;
	protected transient Histogram fetchLatency;
	protected transient AtomicLong emptyKeyCounter;
	protected transient LookupCache<BaseRow> one2oneCache;
	protected transient LookupCache<List<BaseRow>> one2manyCache;

	public DimJoinFetcher(String sqlTableName, IndexKey index, CacheStrategy cacheStrategy) {
		this.sqlTableName = sqlTableName;
		this.index = index;
		this.cacheStrategy = cacheStrategy;
	}

	@Override
	public void open(Configuration parameters) throws Exception {
		MetricGroup metrics = getRuntimeContext().getMetricGroup();
		// Each meter averages its rate over 60 seconds.
		fetchQPS = metrics.meter("fetchQPS", new MeterView(60));
		cacheHitQPS = metrics.meter("cacheHitQPS", new MeterView(60));
		fetchHitQPS = metrics.meter("fetchHitQPS", new MeterView(60));
		// Latency statistics over the last 1000 samples.
		fetchLatency = metrics.histogram("fetchLatency", new DescriptiveStatisticsHistogram(1000));
		emptyKeyCounter = new AtomicLong();
		// The gauge reads the counter each time it is reported.
		metrics.<Long, Gauge<Long>>gauge("emptyKeyCounter", emptyKeyCounter::get);
		// Both caches take the size and TTL of the same strategy.
		one2oneCache = new LookupCache<>(cacheStrategy.getSize(), cacheStrategy.getTtlMs());
		one2manyCache = new LookupCache<>(cacheStrategy.getSize(), cacheStrategy.getTtlMs());
		// Metrics and caches exist before openConnection runs, so a subclass can use them there.
		openConnection(parameters);
	}

	@Override
	public void close() throws Exception {
		closeConnection();
	}

	public abstract void openConnection(Configuration parameters);

	public abstract void closeConnection();

	/**
	 * The lookup key of a row: the internal value of its one key field, or the list of the values
	 * of several; null when a key field is null.
	 */
	protected Object getKey(BaseRow row, List<Integer> keyIndexes, List<TypeInformation<?>> keyTypes,
		List<TypeSerializer<?>> keySerializers) {
		// Stops at the first null key field, so a partly null key is never looked up.
		List<Object> key = new ArrayList<>(keyIndexes.size());
		for (int i = 0; i < keyIndexes.size(); i++) {
			Object value = BaseRowGetter.safeGet(row, keyIndexes.get(i), keyTypes.get(i), keySerializers.get(i));
			if (value == null) {
				return null;
			}
			key.add(value);
		}
		// Example: key indexes [2] give the bare value; [2, 5] give a two-element list, which as a
		// map key compares by its elements.
		return key.size() == 1 ? key.get(0) : key;
	}

	/**
	 * An LRU cache of up to size entries, each expiring ttlMs after it was written (never when
	 * ttlMs <= 0). A size of 0 keeps nothing.
	 */
	protected static class LookupCache<V> {

		private final long ttlMs;
		private final Map<Object, Tuple2<Long, V>> entries;

		LookupCache(final long size, long ttlMs) {
			this.ttlMs = ttlMs;
			// Access order makes get move an entry to the newest end, so eviction drops the least
			// recently read or written entry.
			this.entries = new LinkedHashMap<Object, Tuple2<Long, V>>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<Object, Tuple2<Long, V>> eldest) {
					// size() is the map's count, size the constructor's argument; with size 0
					// every put is evicted at once.
					return size() > size;
				}
			};
		}

		/**
		 * Both methods lock, since get in access order changes the map as well.
		 */
		public synchronized V get(Object key) {
			Tuple2<Long, V> entry = entries.get(key);
			// An expired entry is dropped only when read; age counts from the last put, and a get
			// does not renew it.
			if (entry != null && ttlMs > 0 && System.currentTimeMillis() - entry.f0 > ttlMs) {
				entries.remove(key);
				return null;
			}
			return entry == null ? null : entry.f1;
		}

		public synchronized void put(Object key, V value) {
			// A put on an existing key rewrites its time, so its TTL starts again.
			entries.put(key, Tuple2.of(System.currentTimeMillis(), value));
		}
	}
}
