/*
 * Synchronous lookup join against a Hologres table. For each input row it builds the key and
 * answers from the cache if it can; otherwise it performs a blocking get and emits at most one
 * joined row. There is no retry or table refresh, so any store exception propagates out of
 * flatMap.
 */
package com.alibaba.blink.connectors.hologres.table.source.lookup;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.table.cache.CacheStrategy;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresLookupFunction
		extends AbstractHologresLookupFunction
		implements FlatMapFunction<BaseRow, BaseRow> {
	private static Logger LOG = LoggerFactory.getLogger(HologresLookupFunction.class);
	private static final long serialVersionUID = 5111593589582551115L;

	public HologresLookupFunction(
			String sqlTableName,
			BaseRowTypeInfo rowTypeInfo,
			IndexKey index,
			HologresConnectionParam connectionParam,
			CacheStrategy cacheStrategy) {
		super(sqlTableName, rowTypeInfo, index, connectionParam, cacheStrategy);
	}

	@Override
	public void flatMap(BaseRow row, Collector<BaseRow> collector) throws Exception {
		fetchQPS.markEvent();
		Object key = getSourceKey(row);
		if (key == null) {
			LOG.debug("Join Hologres on an empty key of row: {}", row);
			emptyKeyCounter.incrementAndGet();
			// A null key cannot match, so nothing is emitted.
			return;
		}
		BaseRow cachedRow = one2oneCache.get(key);
		if (null != cachedRow) {
			cacheHitQPS.markEvent();
			// A cached row with arity zero is a recorded miss and emits nothing.
			if (cachedRow.getArity() > 0) {
				collector.collect(cachedRow);
			}
			return;
		}
		PkCells get = HologresUtils.createPkCells(
				table.get(),
				keyFilters,
				sourceKeys,
				targetKeys,
				keySerializers,
				keyTypeInformations,
				fieldTypes,
				row
		);
		long start = System.nanoTime();
		// Blocks the task thread until the store answers; the recorded latency covers only this
		// call.
		RowData rowData = table.get().get(get, queryOptions);
		long end = System.nanoTime();
		fetchLatency.update(end - start);
		if (rowData != null) {
			fetchHitQPS.markEvent();
			BaseRow resultRow = parseToRow(rowData);
			one2oneCache.put(key, resultRow);
			collector.collect(resultRow);
		} else if (cacheStrategy.isCacheEmpty()) {
			one2oneCache.put(key, NULL_BASEROW);
		}
	}
}
