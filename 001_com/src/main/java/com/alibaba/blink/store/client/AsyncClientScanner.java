/*
 * Scans a table shard by shard in the background. A single-thread executor sends
 * ScanRecordRequests, turns each returned row set into ScanResults and puts the batch in a bounded
 * queue, while next() drains that queue on the caller's thread. The constructor validates the
 * keys, builds the column projection and locates the first shard before starting the first load.
 * Each completed load either continues in the same shard with the next scanner from the reply or
 * moves on through nextScanner. The end of the scan and failures are both signalled through the
 * closed flag and asyncException, with an empty list queued as a stop marker; close stops loading
 * and shuts the executor down.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.rpc.request.ScanRecordRequest;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnPathUtil;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.IndexColumn;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.util.MetricHelper;
import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Sets;
import shaded.store.client.com.google.common.util.concurrent.ThreadFactoryBuilder;

@InterfaceAudience.Internal
public class AsyncClientScanner implements ResultScanner {

  private static final Logger LOG = LoggerFactory.getLogger(AsyncClientScanner.class);
  /**
   * Has no elements, so when next() takes it from the cache it is passed over like a drained
   * batch.
   */
  private static final List<ScanResult> STOP_OBJECT = Collections.emptyList();

  /**
   * Capacity is the cache pre-fetch count, so the loader blocks on put once that many batches are
   * waiting unread.
   */
  private final BlockingQueue<List<ScanResult>> cache;
  private final String storeName;
  private final Table table;
  private final QueryOptions queryOptions;
  private final int batchSize;

  /**
   * Batch next() is reading and the position of the next row in it; null until the first batch
   * arrives.
   */
  private List<ScanResult> currentReadBuffer = null;
  private int currentReadBufferIndex = 0;

  private ScanOptions scan;
  /**
   * Set by setClosed both at the normal end and on failure; once true, the loader stops scheduling
   * further loads.
   */
  private AtomicBoolean closed = new AtomicBoolean(false);
  private boolean finishScan = false;
  /**
   * Holds only the first non-null failure because setClosed uses compareAndSet from null; next()
   * rethrows its message.
   */
  private AtomicReference<Throwable> asyncException = new AtomicReference<Throwable>();

  /**
   * Null before the first nextScanner call, which then starts from the scan's start shard value.
   */
  private ShardLocation currentShard = null;

  /**
   * Column names in the order rows come back; pkIndices and scanColumnIndices hold positions in
   * this list.
   */
  private List<String> columnProjection = Lists.newArrayList();
  private List<Integer> pkIndices = Lists.newArrayList();
  private List<Integer> scanColumnIndices = Lists.newArrayList();

  private ExecutorService executor;

  private final static String SCAN_BATCH_SIZE = "scan.batch.size";
  private final static String SCAN_BATCH_LATENCY = "scan.batch.latency";

  /**
   * Written on the loader thread and read by the metric gauges registered in the constructor.
   */
  private int reportResultBatchSize = 0;

  private long reportBatchLatency = 0;

  public AsyncClientScanner(Table table, ScanOptions scan) throws RpcException {
    this.scan = scan;
    this.table = table;
	// One daemon thread runs both the submitted load tasks and the whenCompleteAsync callbacks, so
	// loads and shard changes never overlap.
	this.executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactoryBuilder().setNameFormat("ClientScanner-pool")
					.setDaemon(true).build());
    MetricRegistry metricRegistry = null;
    try {
      metricRegistry = Environment.getMetricRegistry(table.getSsProxyService()
          .getEnvironment().getConf());
    } catch (IOException e) {
      throw new RpcException(e);
    }
    // The gauges read the last batch size and latency through method references to this scanner.
    metricRegistry.gauge(MetricHelper.formatMetricName(SCAN_BATCH_SIZE), this::reportBatchSize);
    metricRegistry.gauge(MetricHelper.formatMetricName(SCAN_BATCH_LATENCY), this::reportBatchLatency);

    // pre check
    Preconditions.checkArgument(
        ColumnPathUtil.testNestedTableNameAndColumn(table.getTableName()),
        "Do not support NestedTable tableName=" + table.getTableName());
    // Requires the start key's columns to be a prefix of the pk columns in pk order; the stop key
    // gets the same check below.
    Preconditions.checkArgument(
        checkAndReorderScanPkCells(scan.getStartKey()),
        "StartKey key must be sorted by pk");
    Preconditions.checkArgument(
        checkAndReorderScanPkCells(scan.getStopKey()),
        "StopKey key must be sorted by pk");
    Preconditions.checkArgument(scan.getCachePreFetchCount() > 0,
        "cache pre-fetch count is not set");

    // The projection always contains the pk columns. If the scan names no columns,
    // all table columns are projected and added to the scan.
    columnProjection.addAll(scan.getColumns());
    if (null != columnProjection && !columnProjection.isEmpty()) {
      Set<String> scanColumns = Sets.newHashSet();
      scanColumns.addAll(columnProjection);
      List<String> pkColumns = table.getSchema().getPkColumns().stream()
          .map(IndexColumn::getName).collect(Collectors.toList());
      scanColumns.addAll(pkColumns);
      // Building from a HashSet drops duplicates but does not keep the caller's column order,
      // which is why the index lists are computed afterwards.
      columnProjection = new ArrayList<>(scanColumns);
    } else {
      columnProjection = table.getSchema().getColumns().stream()
          .map(ColumnSchema::getName).collect(Collectors.toList());
      scan.addColumns(columnProjection);
    }
    // Computed after the projection is final so each entry is a position in columnProjection.
    for (IndexColumn column: table.getSchema().getPkColumns()) {
      pkIndices.add(columnProjection.indexOf(column.getName()));
    }
    // When the scan named no columns, scan.getColumns now returns the full list because addColumns
    // was called above.
    for (String column: scan.getColumns()) {
      scanColumnIndices.add(columnProjection.indexOf(column));
    }
    this.queryOptions = new QueryOptions(columnProjection, scan.getBatch());

    this.batchSize = scan.getBatch();
    storeName = table.getSchema().getStoreName();
    cache = new LinkedBlockingQueue<>(scan.getCachePreFetchCount());

    LOG.info("Scan store=" + table.getSchema().getStoreName() + ", table=" + table.getTableName()
			+ ", startKey=" + scan.getStartKey() + ", stopKey=" + scan.getStopKey() + ", startShard="
			+ scan.getStartShardValue() + ", stopShard=" + scan.getStopShardValue() + ", keyPrefix="
			+ scan.getKeyPrefix() + ", filterType=" + scan.getFilterType() + ", batchSize="
			+ queryOptions.getBatchSize() + ", cachePreFetchCount=" + scan.getCachePreFetchCount()
			+ ", ScanIsolationLevel=" + scan.getIsolationLevel() + ", scanColumns=" + scan.getColumns()
			+ ", columnProjection=" + columnProjection + ", pkIndices=" + pkIndices + ", scanColumnIndices="
			+ scanColumnIndices);

    // When the scan carries a scanner pk, a Scanner message is built from it and passed to the
    // first request; otherwise the first request gets null.
    ServiceContractMsg.Scanner currentScanner = null == scan.getScannerPk() ? null :
        ScanRecordRequest.buildScanner(table, scan.getScannerPk(), scan, queryOptions);
    LOG.info("Init scan currentScanner = " + currentScanner);
    initializeScannerInConstruction(currentScanner);
  }

  /**
   * Returns true for a null key. A key with more cells than the table has pk columns fails, and
   * its column ids must equal the pk column ids position by position. Example: with pk (a, b), a
   * key on a or on a, b passes, while a key on b alone fails.
   */
  private boolean checkAndReorderScanPkCells(PkCells key) {
    if (null == key) {
      return true;
    }

    List<IndexColumn> columnSchemas = table.getSchema().getPkColumns();
    if (key.getCells().size() > columnSchemas.size()) {
      return false;
    }

    List<Integer> columns = key.getColumns().stream()
        .map(ServiceContractMsg.Column::getColumnId)
        .collect(Collectors.toList());
    for (int i = 0; i < columns.size(); ++i) {
      if (columns.get(i).intValue() != columnSchemas.get(i).getColumnId()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Called from the constructor: locates the first shard and starts loading the cache.
   */
  private void initializeScannerInConstruction(ServiceContractMsg.Scanner scanner) throws RpcException {
    // currentShard must be located first, because loadCache reads its shard id.
    nextScanner();
    doLoadCache(scanner);
  }

  /**
   * @return false if we have reached the stop row. Otherwise true.
   */
  protected boolean nextScanner() throws RpcException {
    int localStartShardValue;
    if (currentShard != null) {
      int endShardValue = currentShard.getEndShardValue();
      if (endShardValue == RangeSplitUtil.RANGE_END || checkScanStopRow(endShardValue)) {
        setClosed(null);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Finished table scan, last shard " + currentShard);
        }
        return false;
      }
      localStartShardValue = endShardValue;
      if (LOG.isDebugEnabled()) {
        LOG.debug("Finished " + currentShard);
      }
    } else {
      localStartShardValue = scan.getStartShardValue();
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(
          "Advancing internal scanner to localStartShardValue at '" + localStartShardValue + "'");
    }
    try {
      currentShard = table.getSsProxyService().getShardLocator()
          .locateShardAndRefreshIfEmpty(table.getSchema().getTableGroupName(), localStartShardValue);
    } catch (RpcException e) {
      // The error is recorded but the method still returns true; the closed flag is what stops
      // further loads.
      setClosed(e);
      LOG.error("Open scanner Transaction error: storeName=" + storeName + ", tableName=" + table.getTableName() +
          ", localStartShardValue=" + localStartShardValue +
          ", msg=" + e.getMessage());
    }
    return true;
  }

  private void setClosed(Throwable exception) {
    closed.set(true);
    asyncException.compareAndSet(null, exception);
  }

  /**
   *
   * @return true if scan stop row has been reached. Otherwise false
   */
  private boolean checkScanStopRow(int endShardValue) {
    if (scan.getStopShardValue() != RangeSplitUtil.RANGE_END) {
      int stopShardValue = scan.getStopShardValue();
      int cmp = Integer.compare(stopShardValue, endShardValue);
      return cmp <= 0;
    }
    return false;
  }

  /**
   * Queues each load on the executor so the caller's thread never waits on the request. Anything
   * thrown by loadCache closes the scan with that error.
   */
  private void doLoadCache(ServiceContractMsg.Scanner currentScanner){
    executor.submit(new Runnable(){
      public void run() {
        try {
          loadCache(scan.getCachePreFetchCount(), currentScanner);
        } catch (Throwable e) {
          LOG.error("Load cache with batch size = " + batchSize + " failed.", e);
          setClosed(e);
        }
      }
    });
  }

  public int reportBatchSize() {
    return reportResultBatchSize;
  }

  public long reportBatchLatency() {
    return reportBatchLatency;
  }

  /**
   * Sends one scan request for the current shard and handles the reply on the executor. If the
   * scan is already closed, it only queues the stop marker so a waiting reader wakes. The size
   * argument is used only in the debug log.
   */
  protected void loadCache(int size, ServiceContractMsg.Scanner currentScanner) throws RpcException {
    if (closed.get()) {
      cache.add(STOP_OBJECT);
      return;
    }

    long start = System.currentTimeMillis();

	new ScanRecordRequest(table, table.getSsProxyService(), scan.getStartKey(), scan, queryOptions,
			currentShard.getShardId(), currentScanner).asyncHandle()
					.whenCompleteAsync((values, throwable) -> {
						long end = System.currentTimeMillis();
						// Time from sending the request to its completion callback.
						reportBatchLatency = end - start;
						if (null != throwable) {
							LOG.error("Load cache with batch size = " + batchSize + " failed.", throwable);
							if (throwable instanceof RpcException) {
								setClosed(throwable);
							} else {
								setClosed(new RpcException(throwable.getMessage()));
							}
							cache.add(STOP_OBJECT);
							return;
						}
						ServiceContractMsg.Scanner nextScanner = null;
						if (null != values) {
							try {
								// Each row is decoded against the projection and index lists built
								// in the constructor.
								List<ScanResult> results = values.getRowSet().getRowsList().stream()
										.map(input -> new ScanResult(input.getDataList(), columnProjection,
												scanColumnIndices, pkIndices, table))
										.collect(Collectors.toList());
								reportResultBatchSize = results.size();
								try {
									// Blocks the executor thread while the cache is full, which
									// holds loading to the reader's pace.
									cache.put(results);
								} catch (InterruptedException e) {
									LOG.error("put results to cache failed", e);
									setClosed(new RpcException(e.getMessage()));
								}
								// A next scanner in the reply means this shard has more rows, and
								// the following load continues from it in the same shard.
								if (values.getRowSet().hasNext()) {
									nextScanner = values.getRowSet().getNext().getScanner();
								}
								if (LOG.isDebugEnabled()) {
									LOG.debug(
											"Load cache size = " + size + ", return cache size = " + results.size());
								}
							} catch (Throwable e) {
								LOG.error("Prepare result failed: " + e.getMessage());
								setClosed(e);
								cache.add(STOP_OBJECT);
								return;
							}
						} else {
							// A null reply queues an empty batch and, with no next scanner, falls
							// through to the shard change below.
							nextScanner = null;
							try {
								cache.put(STOP_OBJECT);
							} catch (InterruptedException e) {
								setClosed(new RpcException(e.getMessage()));
							}
						}
						try {
							// Without a next scanner the current shard is finished. nextScanner
							// either advances currentShard, so the next load starts there with a
							// null scanner, or closes the scan.
							if (nextScanner == null) {
								if (!nextScanner()) {
									setClosed(null);
								}
							}
						} catch (RpcException e1) {
							LOG.error("nextScanner failed", e1);
							setClosed(e1);
						}
						// Loads form a chain, each callback submitting the next one; once closed,
						// the chain ends.
						if (!closed.get()) {
							doLoadCache(nextScanner);
						} else {
							LOG.info("Scan finished");
						}
					}, executor);
  }

  @Override
  public ScanResult next() throws RpcException {
    if (finishScan) {
      return null;
    }
    while (currentReadBuffer == null || currentReadBufferIndex == currentReadBuffer.size()) {
      if (asyncException.get() != null) {
        throw new RpcException(asyncException.get().getMessage());
      }
      if (closed.get() && cache.isEmpty()) {
        finishScan = true;
        return null;
      }
      try {
        currentReadBuffer = cache.poll(1, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        LOG.warn("Waiting for cache failed.", e);
        // Restores the interrupt flag before wrapping the exception.
        Thread.currentThread().interrupt();
        throw new RpcException(e);
      }
      // A timed-out poll gives null, so the loop checks the error and end conditions again.
      if (currentReadBuffer != null) {
        currentReadBufferIndex = 0;
      }
    }
    ScanResult result = currentReadBuffer.get(currentReadBufferIndex);
    currentReadBufferIndex++;
    return result;
  }

  @Override
  public List<ScanResult> next(int numRows) throws RpcException {
    Preconditions.checkArgument(numRows > 0, "numRows must be positive integer");

    // Initial capacity is capped at 1024 so a large numRows does not preallocate a large list. The
    // result is shorter than numRows, possibly empty, once the scan ends.
    List<ScanResult> resultSets = new ArrayList<>(Math.min(numRows, 1024));
    for (int i = 0; i < numRows; i++) {
      ScanResult next = next();
      if (next == null) break;
      resultSets.add(next);
    }
    return resultSets;
  }

  @Override
  public void close() {
    LOG.info("shutting down...");
    setClosed(null);
    cache.clear();
    executor.shutdown();
    LOG.info("shutdown successfully");
  }

  @Override
  public Iterator<ScanResult> iterator() {
    return new Iterator<ScanResult>() {
      ScanResult next = null;

      @Override
      public boolean hasNext() {
        if (next == null) {
          try {
            next = AsyncClientScanner.this.next();
            return next != null;
          } catch (RpcException e) {
            throw new RuntimeException(e);
          }
        }
        return true;
      }

      @Override
      public ScanResult next() {
        if (!hasNext()) {
          return null;
        }
        ScanResult temp = next;
        next = null;
        return temp;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }
}
