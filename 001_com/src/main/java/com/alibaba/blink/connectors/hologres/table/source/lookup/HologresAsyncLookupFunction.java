/*
 * Asynchronous lookup join against a Hologres table, with a cache and recovery from schema
 * changes. asyncInvoke answers from the cache when it can; otherwise it builds primary-key cells
 * and calls invoke, which issues asyncGet and completes the ResultFuture in the callback. When a
 * request fails with a schema validation error, one thread sets the shared failing flag and
 * schedules a reload of the table handle, and meanwhile new and failed requests are parked in
 * failedInvokes. A single daemon scheduler thread runs the reload and the delayed replays of
 * parked requests, which are scheduled one at a time.
 */
package com.alibaba.blink.connectors.hologres.table.source.lookup;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.core.exception.StoreServerErrorCode;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.table.cache.CacheStrategy;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collections;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.streaming.api.functions.async.AsyncFunction;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresAsyncLookupFunction
		extends AbstractHologresLookupFunction
		implements AsyncFunction<BaseRow, BaseRow> {
	private static Logger LOG = LoggerFactory.getLogger(HologresAsyncLookupFunction.class);
	private static final long serialVersionUID = 6111593589582551116L;
	/**
	 * While true, invoke parks requests instead of sending them; the scheduled reload clears it
	 * whether the reload succeeds or not.
	 */
	private AtomicBoolean failing;
	private LinkedBlockingQueue<FailedInvoke> failedInvokes;
	private ScheduledExecutorService executorService;

	public HologresAsyncLookupFunction(
			String sqlTableName,
			BaseRowTypeInfo rowTypeInfo,
			IndexKey index,
			HologresConnectionParam connectionParam,
			CacheStrategy cacheStrategy) {
		super(sqlTableName, rowTypeInfo, index, connectionParam, cacheStrategy);
	}

	@Override
	public void open(Configuration parameters) throws Exception {
		super.open(parameters);
		failing = new AtomicBoolean();
		failedInvokes = new LinkedBlockingQueue<>();
		// The thread is named after the table, so table must already be set when super.open
		// returns.
		executorService = Executors.newSingleThreadScheduledExecutor(
				new ThreadFactoryBuilder()
						.setNameFormat(table.get().getTableName())
						.setDaemon(true).build());
		// Fallback for parked requests: even when no rows arrive, a replay is scheduled every 20
		// seconds if any are pending.
		executorService.scheduleAtFixedRate(() -> {
			if (failedInvokes.size() > 0) {
				LOG.info("Pending failed " + failedInvokes.size());
				retryFailedIfNeeded();
			}
		}, 0, 20, TimeUnit.SECONDS);
	}

	@Override
	public void asyncInvoke(BaseRow row, ResultFuture<BaseRow> resultFuture) throws Exception {
		fetchQPS.markEvent();
		Object key = getSourceKey(row);
		if (key == null) {
			LOG.debug("Join Hologres on an empty key of row: {}", row);
			emptyKeyCounter.incrementAndGet();
			resultFuture.complete(Collections.emptyList());
			return;
		}

		BaseRow cachedRow = one2oneCache.get(key);
		if (cachedRow != null) {
			cacheHitQPS.markEvent();
			// A cached row with arity zero records an earlier miss and yields an empty result.
			if (cachedRow.getArity() == 0) {
				resultFuture.complete(Collections.emptyList());
			} else {
				resultFuture.complete(Collections.singleton(cachedRow));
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
		invoke(key, get, resultFuture, 0);
		// Each incoming row also gives parked requests a chance to be replayed.
		retryFailedIfNeeded();
	}

	private void invoke(Object key, PkCells get, ResultFuture<BaseRow> resultFuture, int retry) throws InterruptedException {
		if (failing.get()) {
			// Parked with its retry count unchanged, because it was never sent.
			failedInvokes.put(new FailedInvoke(key, get, resultFuture, retry));
			return;
		}
		long start = System.nanoTime();
		// Captured before sending, so the callback can tell whether the table was already
		// refreshed since this request.
		long lastId = table.get().getTableId();
		CompletableFuture<RowData> future = table.get().asyncGet(get, queryOptions);
		future.handle(new BiFunction<RowData, Throwable, Object>() {
			@Override
			public Object apply(RowData rowData, Throwable ex) {
				try {
					// Schema validation errors are retried up to 10 times: retry counts 0 to 9 are
					// parked with retry + 1, so a failure at retry 10 completes the future
					// exceptionally. Every other error fails the future at once.
					if (ex != null) {
						// 112: the table id used by the request is no longer valid
						if (retry < 10 && ex instanceof RpcException
								&& ((RpcException) ex).getErrorCode() == StoreServerErrorCode.SCHEMA_VALIDATION_ERROR) {
							LOG.info("Retry for invalid table id");
							// The lock plus the lastId check let only the first failure for a
							// given stale id schedule a reload. E.g. if ten requests fail on the
							// same id, one reload is scheduled and all ten are parked.
							synchronized (HologresAsyncLookupFunction.this) {
								if (lastId == table.get().getTableId() && !failing.get()) {
									failing.set(true);
									// The reload runs after a random delay of 0 to 9999 ms.
									executorService.schedule(() -> {
										try {
											table.set(blinkStore.getTable(table.get().getTableName()));
											LOG.info(
													"Retrieve new table info, old id:" + lastId +
															" new id: " + table.get().getTableId());
											failing.set(false);
										} catch (RpcException e) {
											e.printStackTrace();
											// The flag is cleared even when the reload fails, so
											// parked requests resume against the old handle and
											// may use up their retries.
											failing.set(false);
										}
									}, new Random().nextInt(10000), TimeUnit.MILLISECONDS);
								}
							}
							// Parked whether or not this thread scheduled the reload.
							failedInvokes.put(new FailedInvoke(key, get, resultFuture, retry + 1));
						} else {
							resultFuture.completeExceptionally(ex);
						}
					} else {
						long end = System.nanoTime();
						fetchLatency.update(end - start);
						onResultRow(key, rowData, resultFuture);
					}
				} catch (Throwable throwable) {
					// Any exception inside the callback, including one from parsing or caching,
					// fails the future instead of leaving it pending.
					resultFuture.completeExceptionally(throwable);
				}
				return null;
			}
		});
	}

	private void retryFailedIfNeeded() {
		if (failedInvokes.size() > 0) {
			// Each scheduled task replays at most one parked request after 10 s; repeated calls
			// queue several tasks.
			executorService.schedule(() -> {
				FailedInvoke failedInvoke = failedInvokes.poll();
				if (failedInvoke != null) {
					try {
						// Replay goes through invoke, so if failing has been set again the request
						// is simply parked again.
						invoke(failedInvoke.key, failedInvoke.pkCells, failedInvoke.resultFuture, failedInvoke.retry);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}, 10000, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void closeConnection() {
		super.closeConnection();
		if (executorService != null) {
			executorService.shutdown();
			// Nulled after shutdown so a repeated close skips this block.
			executorService = null;
		}
	}

	private void onResultRow(Object key, RowData rowData, ResultFuture<BaseRow> resultFuture) {
		if (rowData == null) {
			// A miss is cached only when the strategy allows empty entries; otherwise the same key
			// goes to the store again.
			if (cacheStrategy.isCacheEmpty()) {
				one2oneCache.put(key, NULL_BASEROW);
			}
			resultFuture.complete(Collections.emptyList());
		} else {
			fetchHitQPS.markEvent();
			BaseRow resultRow = parseToRow(rowData);
			// Found rows are always cached.
			one2oneCache.put(key, resultRow);
			resultFuture.complete(Collections.singleton(resultRow));
		}
	}

	private static class FailedInvoke {
		Object key;
		PkCells pkCells;
		ResultFuture<BaseRow> resultFuture;
		int retry;

		FailedInvoke(Object key, PkCells pkCells, ResultFuture<BaseRow> resultFuture, int retry) {
			this.key = key;
			this.pkCells = pkCells;
			this.resultFuture = resultFuture;
			this.retry = retry;
		}
	}
}
