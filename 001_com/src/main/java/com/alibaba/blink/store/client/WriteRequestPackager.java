/*
 * Queues single-row upserts and deletes per shard and sends them to the store in batches.
 * asyncUpsert checks the row, derives its shard, appends a WriteRequest to that shard's Status
 * queue and calls submitBatch if nothing is in flight there. submitBatch lets the
 * PackageSplitStrategy cut batches while the shard's in-flight count is below
 * maxConcurrencyPerShard, and submitRequest dedups, builds a RowSet and sends each batch on the
 * executor. When a batch finishes, each caller future is completed, the in-flight count drops and
 * submitBatch runs again to drain the queue. Shared counters let the wait methods block new
 * requests until all outstanding ones end.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.WriteOptions.UpsertType;
import com.alibaba.blink.store.client.WriteOptions.WriteRequestPackageOptions.SplitStrategy;
import com.alibaba.blink.store.client.fun.RandomShardFunction;
import com.alibaba.blink.store.client.fun.ShardFunction;
import com.alibaba.blink.store.client.rpc.ColumnObject;
import com.alibaba.blink.store.client.rpc.ColumnObjectCache;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.client.rpc.request.SingleShardBatchUpsertRequest;
import com.alibaba.blink.store.client.util.PartitionTableRouter;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.RpcConstants;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.util.ExceptionUtils;
import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

/**
 * 负责将一条条数据按shard排队，并按packageSplitStrategy打包后批量发送。
 */
@InterfaceAudience.Internal
public class WriteRequestPackager {

	private static Logger LOG = LoggerFactory.getLogger(WriteRequestPackager.class);

	private Table table;
	private SSProxyService ssProxyService;
	private WriteOptions writeOptions;
	/**
	 * Read by every batch sent through submitRequest; asyncUpsert replaces it with the bulk
	 * loader's current transaction whenever the WAL is disabled.
	 */
	private volatile Pair<Long, Set<Integer>> transaction;
	private Environment environment;
	private PackageSplitStrategy packageSplitStrategy;
	private ColumnObjectCache columnObjects;
	/**
	 * Requests accepted by asyncUpsert whose client future has not yet completed; the wait methods
	 * poll it down to zero.
	 */
	private AtomicInteger totalWorkingRequestCounter = new AtomicInteger();

	private AtomicInteger failedRequestCount = new AtomicInteger(0);
	/**
	 * The first failure seen by any client future, set once under the packager's lock and kept
	 * afterwards.
	 */
	private volatile Throwable firstException;
	private ExecutorService exec;
	private RequestMonitor requestMonitor;
	private List<Integer> shardColumnIndexes;
	/**
	 * While true, asyncUpsert parks before taking new rows; set only for the duration of a wait
	 * method.
	 */
	private AtomicBoolean rejectNewRequest = new AtomicBoolean(false);
	private List<ServiceContractMsg.Column> columns;
	/**
	 * One Status per shard id, created lazily by asyncUpsert.
	 */
	private Map<Integer, Status> queues = Maps.newConcurrentMap();
	private List<Integer> pkIndexes;
	/**
	 * Shared empty list used as the unsent part when no deduplication happens.
	 */
	private final List<WriteRequest> emptyWriteRequest = Lists.newArrayList();
	private PartitionTableRouter partitionTableRouter = null;
	private boolean ignoreNull = false;

	WriteRequestPackager(Table table, SSProxyService ssProxyService, WriteOptions writeOptions,
		ColumnObjectCache columnObjects, List<String> columnNames) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.writeOptions = writeOptions;
		this.environment = ssProxyService.getEnvironment();
		this.exec = environment.getExec();
		// DATA_SIZE caps each batch by the estimated byte size of its rows; any other split type
		// caps it by the number of requests.
		this.packageSplitStrategy = writeOptions.getWriteRequestPackageOptions().getType() ==
			SplitStrategy.DATA_SIZE ?
				new DataSizePackageSplitStrategy(writeOptions.getWriteRequestPackageOptions().getSplitDataSize()) :
				new LengthPackageSplitStrategy(writeOptions.getWriteRequestPackageOptions().getSplitLength());
		this.requestMonitor = ssProxyService.getRequestMonitor();
		this.columnObjects = columnObjects;

		this.shardColumnIndexes = new ArrayList<>(columnObjects.getShardColumnsCount());
		pkIndexes = new ArrayList<>(columnObjects.getPkColumnsCount());

		// Fills columns, shardColumnIndexes and pkIndexes, and throws if a name is unknown or the
		// shard or primary key column counts do not match the table.
		setColumns(columnNames);
		if (shardColumnIndexes.size() == 0) {
			LOG.info("Table {} has no shard columns, using RandomShardFunction.", table.getTableName());
		}

		if (writeOptions.enablePartitionTableRouter()) {
			partitionTableRouter = new PartitionTableRouter(table, environment.getConf());
		}
	}

	/**
	 * Indexes recorded here are positions in columnNames, which is the order every incoming row
	 * must follow. For example, with columnNames [b, a] where only a is a shard column,
	 * shardColumnIndexes becomes [1].
	 */
	private void setColumns(List<String> columnNames) {
		List<String> pkColumns = new ArrayList<>(columnObjects.getPkColumnsCount());

		columns = Lists.newArrayListWithExpectedSize(columnNames.size());
		for (int i = 0; i < columnNames.size(); i++) {
			String columnName = columnNames.get(i);
			ColumnObject columnObject = columnObjects.get(columnName);

			if (columnObject == null) {
				throw new IllegalArgumentException("unknown column " + columnName);
			}

			if (columnObject.isShardColumn()) {
				shardColumnIndexes.add(i);
				LOG.info("Shard column index: " + i);
			}
			if (columnObject.isPk()) {
				pkColumns.add(columnName);
				pkIndexes.add(i);
			}
			columns.add(columnObject.getColumn());
		}

		checkPkColumnsCount(pkColumns);
		if (shardColumnIndexes.size() != columnObjects.getShardColumnsCount()) {
			throw new IllegalArgumentException(
				"shard columns count is no match, expect " + columnObjects.getShardColumnsCount() +
					", actually " + shardColumnIndexes.size());
		}
	}

	private void checkPkColumnsCount(List<String> pkColumns) {
		if (pkColumns.size() != columnObjects.getPkColumnsCount()) {
			throw new IllegalArgumentException(
				"pk columns count is no match, expect " + columnObjects.getPkColumnsCount() +
					", actually " + pkColumns.size());
		}
	}

	// 在并发量允许的范围内，把该shard队列中的请求打包发送
	private void submitBatch(int shardId) {
		// The Status exists because asyncUpsert creates it before any call reaches here.
		final Status status = queues.get(shardId);

		if (status.getRequestsQueue().isEmpty()) {
			return;
		}

		// The lock keeps two threads from cutting batches out of the same queue at once; producers
		// can still add to the queue concurrently.
		synchronized (status) {
			// maxConcurrencyPerShard 的获取不需要 并发
			final int maxConcurrencyPerShard = writeOptions.getWriteRequestPackageOptions().getMaxConcurrencyPerShard();

			// 有足够的并发量满足这个列表发送
			List<WriteRequest> batch;

			// Each submitRequest raises the counter before its task runs, so the loop stops after
			// maxConcurrencyPerShard batches are in flight; the rest waits for a completing batch
			// to call back in.
			while (status.getBatchRequestCounter().get() < maxConcurrencyPerShard &&
				(batch = packageSplitStrategy.batch(status.getRequestsQueue(), writeOptions)) != null) {
				// 队列拉空了，无数据可以发送
				if (batch.isEmpty()) {
					return;
				}

				// 批量发送
				submitRequest(shardId, batch, status.getBatchRequestCounter());
			}
		}
	}

	/**
	 * Make sure that multiple versions of a record only have one record at the end;
	 * the latest request of each primary key is sent, the earlier ones are not.
	 *
	 * If UpsertType is insertOrIgnore or insertOrUpdate, or the batch has at most one request,
	 * the batch is sent as it is.
	 */
	public DedupedWriteRequests dedupUpsertRequests(List<WriteRequest> batch, UpsertType upsertType) {
		if (upsertType.equals(UpsertType.InsertOrIgnore) || upsertType.equals(UpsertType.InsertOrUpdate) ||
			batch.size() <= 1) {
			return new DedupedWriteRequests(batch, emptyWriteRequest);
		}

		// Later requests win: scanning from the end keeps the last request for each primary key
		// and marks earlier duplicates unsent. For example, [A1, B1, A2] keeps A2 and B1, drops
		// A1, and after the reverse sends [B1, A2] in their original order.
		List<WriteRequest> unsentRows = Lists.newLinkedList();
		List<WriteRequest> toSend = Lists.newLinkedList();
		HashSet<PkCells> pkSet = new HashSet<>(pkIndexes.size());

		for (int i = batch.size() - 1; i >= 0; i--) {
			WriteRequest request = batch.get(i);
			PkCells pkCells = new PkCells(request.row, pkIndexes);
			if (pkSet.contains(pkCells)) {
				unsentRows.add(request);
				continue;
			}

			pkSet.add(pkCells);
			toSend.add(request);
		}

		Collections.reverse(toSend);

		return new DedupedWriteRequests(toSend, unsentRows);
	}

	private int findShardId(List<Cell> cells) throws RpcException {
		// The shard values of all shard columns are combined with ShardFunction.merge in column
		// order.
		int shardValue = 0;
		boolean shardValueSet = false;

		for (int shardColumnIndex : shardColumnIndexes) {
			int cellShardValue = cells.get(shardColumnIndex).toShardValue(table.getShardFunction());

			if (!shardValueSet) {
				shardValueSet = true;
				shardValue = cellShardValue;
			} else {
				shardValue = ShardFunction.merge(shardValue, cellShardValue);
			}
		}

		// Without shard columns the loop leaves shardValue unset, so a random value spreads rows
		// across shards.
		if (shardColumnIndexes.size() == 0) {
			shardValue = RandomShardFunction.INSTANCE.next();
		}
		// Treats the value as unsigned, so negative hashes still map into [0, RANGE_END) before
		// the shard locator looks up the owning shard.
		shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);

		return environment.getShardLocator(table.getSchema().getStoreName()).locateShardAndRefreshIfEmpty(
			table.getSchema().getTableGroupName(), shardValue).getShardId();
	}

	/**
	 * Hash key made only of a row's primary key cells, so two requests for the same key collide in
	 * dedupUpsertRequests.
	 */
	private static class PkCells {
		private List<Cell> row;
		private int hash;
		private List<Integer> pkIndexes;

		PkCells(List<Cell> row, List<Integer> pkIndexes) {
			this.row = row;
			this.pkIndexes = pkIndexes;
		}

		@Override
		public int hashCode() {
			// The hash is cached after the first call; zero stands for not yet computed.
			int h = hash;
			if (h == 0) {
				for (Integer idx: pkIndexes) {
					h = 31 * h + row.get(idx).getData().hashCode();
				}

				hash = h;
			}

			return h;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (!(obj instanceof PkCells)) {
				return super.equals(obj);
			}

			PkCells other = (PkCells) obj;
			// Rows of different length are never equal; otherwise only the data of the primary key
			// cells is compared.
			if (row.size() != other.row.size()) {
				return false;
			}

			for (Integer idx: pkIndexes) {
				if (!row.get(idx).getData().equals(other.getRow().get(idx).getData())) {
					return false;
				}
			}

			return true;
		}

		public List<Cell> getRow() {
			return row;
		}
	}

	private RowSet createRowSet(DedupedWriteRequests dedupedRequests) {
		// With ignoreNull and InsertOrUpdate, the split strategies only group rows with the same
		// null columns and store that list on the first request, so it holds for the whole batch.
		if (writeOptions.isIgnoreNull() && writeOptions.getUpsertType().equals(UpsertType.InsertOrUpdate)) {
			List<Integer> nullColumns = dedupedRequests.sentRequests.get(0).nullColumns;
			if (nullColumns.isEmpty()) {
				return new RowSet(shardColumnIndexes, columns,
					Lists.transform(dedupedRequests.sentRequests, WriteRequest::getRow),
					table.getColumnObjectCache());
			}

			//detect null idx
			List<ServiceContractMsg.Column> newColumns = new ArrayList<>();
			// nullColumns is ascending; after its last entry nullIdx stays on that entry, which is
			// below every later i, so the rest are kept. For example, with five columns and
			// nullColumns [1, 3], columns 0, 2 and 4 are kept.
			for (int i = 0, nullIdx = 0; i < columns.size(); i++) {
				if (i != nullColumns.get(nullIdx)) {
					newColumns.add(columns.get(i));
				} else {
					nullIdx = Math.min(nullIdx + 1, nullColumns.size() - 1);
				}
			}

			// Each row is filtered the same way, so row cells stay aligned with newColumns.
			return new RowSet(shardColumnIndexes, newColumns,
				dedupedRequests.sentRequests.stream().map(r -> {
					assert r != null;
					return r.getFilteredRow(nullColumns);
				}).collect(Collectors.toList()), table.getColumnObjectCache());

		} else {
			return new RowSet(shardColumnIndexes, columns,
				Lists.transform(dedupedRequests.sentRequests, WriteRequest::getRow),
				table.getColumnObjectCache());
		}
	}

	private void submitRequest(int shardId, List<WriteRequest> batch, AtomicInteger batchRequestCounter) {
		// Raised before the task is queued so a concurrent submitBatch already counts this batch
		// against the shard's concurrency limit.
		batchRequestCounter.incrementAndGet();

		exec.submit(() -> {
			try {
				// 请求去重
				final DedupedWriteRequests dedupedRequests = dedupUpsertRequests(batch, writeOptions.getUpsertType());
				RowSet rowSet = createRowSet(dedupedRequests);

				// All requests in a batch share the delete flag and target table, so the first one
				// decides both for the request.
				final UpsertType upsertType = dedupedRequests.sentRequests.get(0).delete ? UpsertType.DELETE :
					writeOptions.getUpsertType();
				Table destTable = dedupedRequests.sentRequests.get(0).destTable;
				final CompletableFuture<BatchAffected<List<Cell>>> future = new SingleShardBatchUpsertRequest(
					destTable, ssProxyService, writeOptions, shardId, rowSet, upsertType, transaction).asyncHandle();

				future.handle((batchAffected, throwable) -> {
					// Results are matched to sentRequests by position, so the response list is
					// expected in the order the rows were sent.
					final boolean success = batchAffected.isSuccess();

					// 将每条已发送请求的结果通知给对应的future
					for (int i = 0; i < dedupedRequests.sentRequests.size(); i++) {
						if (success) {
							dedupedRequests.sentRequests.get(i).result.complete(batchAffected.getAllAffected().get(i).getAffected());
						} else {
							dedupedRequests.sentRequests.get(i).result.completeExceptionally(
								new RpcException(batchAffected.getAllAffected().get(i).getStatus()));
						}
					}

					// 没有提交过去的，按本批次是否成功返回结果
					for (WriteRequest request: dedupedRequests.unsentRequests) {
						// Requests dropped as earlier duplicates of a primary key get the batch's
						// overall outcome instead of a per-row count.
						request.result.complete(success ? RpcConstants.OPERATION_SUCCESS : RpcConstants.OPERATION_FAIL);
					}

					// 随便返回个值
					return batchAffected;
				}).handle((batchAffected, throwable) -> {
					// 递减当前的请求并发量（只有batchAffected处理完成后才释放并发量，减少对后端的冲击
					// 并且减少本地内存占用）
					batchRequestCounter.decrementAndGet();
					// 递归调用，如果有更多的数据可以直接打包发送
					submitBatch(shardId);
					return null;
				});
			} catch (Exception e) {
				LOG.error(ExceptionUtils.getStackTrace(e));
			}
		});
	}

	public Integer upsert(List<Cell> row) throws RpcException {
		return AsyncUtils.parseFuture(asyncUpsert(row));
	}

	public Integer delete(List<Cell> row) throws RpcException {
		return AsyncUtils.parseFuture(asyncDelete(row));
	}

	public CompletableFuture<Integer> asyncUpsert(List<Cell> row) {
		return asyncUpsert(row, false);
	}

	public CompletableFuture<Integer> asyncDelete(List<Cell> row) {
		return asyncUpsert(row, true);
	}

	/**
	 * The returned future never fails; errors surface as OPERATION_FAIL and are counted in
	 * failedRequestCount and firstException.
	 */
	public CompletableFuture<Integer> asyncUpsert(List<Cell> row, boolean delete) {
		// Rows must match the column list set in the constructor, because every index in
		// shardColumnIndexes, pkIndexes and nullColumns refers to it.
		if (columns.size() != row.size()) {
			CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(
				new RpcException("data column size not matches package column size"));
			return exceptionFuture;
		}

		// 等待中的请求结束前，不接收新请求
		while (rejectNewRequest.get()) {
			// 等待1ms
			LockSupport.parkNanos(1000000);
		}

		// 查询shard
		int shardId;
		try {
			shardId = findShardId(row);
		} catch (RpcException e) {
			CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(e);
			return exceptionFuture;
		}

		// batches without the WAL join the writing thread's open bulk-load transaction, which
		// Table.flushRecordBatch commits and replaces
		if (writeOptions.isDisableWal()) {
			transaction = table.getBulkLoader().getTransaction();
		}

		// Waits for a free slot in the global request monitor; the matching decrement happens when
		// the request's future completes.
		requestMonitor.waitForRequestSlot();
		requestMonitor.incrRequestCount();

		final CompletableFuture<Integer> future = new CompletableFuture<>();
		// Bookkeeping is hung on the future handed to the batch, so it runs on success, failure
		// and the early failure below alike.
		final CompletableFuture<Integer> clientFuture = future.handle(
			new BiFunction<Integer, Throwable, Integer>() {
				@Override
				public Integer apply(Integer affected, Throwable throwable) {
					requestMonitor.decrRequestCount();
					totalWorkingRequestCounter.decrementAndGet();

					if (throwable != null) {
						// Checked once without the lock to skip locking on later failures, then
						// again inside it so only the first throwable is stored.
						if (firstException == null) {
							synchronized (WriteRequestPackager.this) {
								if (firstException == null) {
									firstException = throwable;
								}
							}
						}

						failedRequestCount.incrementAndGet();
					}

					return throwable != null ? RpcConstants.OPERATION_FAIL : affected;
				}
			});

		// 原子递增
		totalWorkingRequestCounter.incrementAndGet();
		// 如果没有，创建新的
		Status status = queues.computeIfAbsent(shardId, (s) -> new Status());

		try {
			// A routing failure completes the future exceptionally right away, so the counters
			// raised above are still released through clientFuture.
			Table destTable = partitionTableRouter == null ? table : partitionTableRouter.getDestTable(row);
			// 此处BlockingQueue推送保证了，消费的状态保持一致性
			status.getRequestsQueue().add(new WriteRequest(future, row, delete, destTable));
		} catch (Throwable e) {
			LOG.error("Get dest table failed: " + e.getMessage());
			future.completeExceptionally(e);
		}

		// 如果没有在发送
		if (status.getBatchRequestCounter().get() == 0) {
			submitBatch(shardId);
		}

		return clientFuture;
	}

	/**
	 * Blocks new requests, polls every 100 ms until all accepted requests have completed, then
	 * reopens and returns how many failed; an interrupt is logged and the wait goes on.
	 */
	public int waitRequestToFinish() {
		rejectNewRequest.set(true);

		try {
			while (totalWorkingRequestCounter.get() > 0) {
				LOG.info("waiting {} requests to finish", totalWorkingRequestCounter.get());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		} finally {
			rejectNewRequest.set(false);
		}

		return failedRequestCount.get();
	}

	public Throwable getFirstException() {
		return firstException;
	}

	/**
	 * Same as waitRequestToFinish but polls every 10 ms and returns as soon as any request has
	 * failed, possibly while others are still in flight; returns null if all finish without error.
	 */
	public Throwable waitRequestToFinishOrFirstFail() {
		rejectNewRequest.set(true);

		try {
			if (firstException != null) {
				return firstException;
			}

			while (totalWorkingRequestCounter.get() > 0) {
				if (firstException != null) {
					return firstException;
				}

				LOG.info("waiting {} requests to finish", totalWorkingRequestCounter.get());
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					LOG.error(e.getMessage(), e);
				}
			}
		} finally {
			rejectNewRequest.set(false);
		}

		return firstException;
	}

	/**
	 * Per-shard state: the number of batches in flight and the queue of requests waiting to be
	 * packed.
	 */
	private static class Status {
		private AtomicInteger requestCounter = new AtomicInteger(0);
		/**
		 * A concurrent queue so asyncUpsert can add while submitBatch polls under the Status lock.
		 */
		private Queue<WriteRequest> requestsQueue = new LinkedBlockingQueue<>();

		AtomicInteger getBatchRequestCounter() {
			return requestCounter;
		}

		Queue<WriteRequest> getRequestsQueue() {
			return requestsQueue;
		}
	}

	interface PackageSplitStrategy {
		List<WriteRequest> batch(Queue<WriteRequest> inputQueue, WriteOptions writeOptions);
	}

	/**
	 * A cell counts as null when its data equals the default Cell message; the indices come out in
	 * ascending order.
	 */
	private static List<Integer> getNullColumns(List<Cell> row) {
		List<Integer> columns = new ArrayList<>();
		for (int i = 0; i < row.size(); i++) {
			if (row.get(i).data.equals(ServiceContractMsg.Cell.getDefaultInstance())) {
				columns.add(i);
			}
		}

		return columns;
	}

	/**
	 * For ignore null with upsertType insertOrUpdate, rows can only stay in the same batch
	 * if they have the same null columns; otherwise batching always continues.
	 */
	private static boolean shouldContinueBatch(WriteOptions writeOptions, List<Integer> nullColumns, List<Cell> rows) {
		// Lists must match exactly in order, so a row with null columns [2] and one with [2, 4]
		// start separate batches.
		if (writeOptions.isIgnoreNull() && writeOptions.getUpsertType().equals(UpsertType.InsertOrUpdate)) {
			List<Integer> newNullColumns = getNullColumns(rows);

			// break batch for each type
			if (newNullColumns.size() != nullColumns.size()) {
				return false;
			}
			for (int i = 0; i < newNullColumns.size(); i++) {
				if (!newNullColumns.get(i).equals(nullColumns.get(i))) {
					return false;
				}
			}
		}

		return true;
	}

	static class LengthPackageSplitStrategy implements PackageSplitStrategy {

		private int length;

		LengthPackageSplitStrategy(int length) {
			this.length = length;
		}

		@Override
		public List<WriteRequest> batch(Queue<WriteRequest> inputQueue, WriteOptions writeOptions) {
			// 尝试拉出一个batch批量
			List<WriteRequest> batch = Lists.newLinkedList();
			WriteRequest request;
			boolean delete = false;
			int destTableId = -1;

			//only used for ignoreNull
			List<Integer> nullColumns = null;

			// Requests are peeked before being polled, so a request that breaks the batch stays at
			// the head of the queue for the next one.
			for (int i = 0; i < length && (request = inputQueue.peek()) != null; i++) {
				// delete 和非delete不能再一个批量中
				if (i == 0) {
					// The first request fixes the delete flag, target table and null columns that
					// every later request in the batch must match.
					delete = request.delete;
					destTableId = request.destTable.getTableId();

					if (writeOptions.isIgnoreNull() && writeOptions.getUpsertType().equals(UpsertType.InsertOrUpdate)) {
						nullColumns = getNullColumns(request.row);
						request.nullColumns = nullColumns;
					}
				} else {
					if (request.delete != delete || destTableId != request.destTable.getTableId() ||
						!shouldContinueBatch(writeOptions, nullColumns, request.row)) {
						break;
					}
				}

				// 如果拉成功了
				batch.add(inputQueue.poll());
			}

			return batch;
		}
	}

	static class DataSizePackageSplitStrategy implements PackageSplitStrategy {
		private int size;

		DataSizePackageSplitStrategy(int size) {
			this.size = size;
		}

		@Override
		public List<WriteRequest> batch(Queue<WriteRequest> inputQueue, WriteOptions writeOptions) {
			List<WriteRequest> batch = Lists.newLinkedList();
			boolean delete = false;
			int destTableId = -1;

			//only used for ignoreNull
			List<Integer> nullColumns = null;

			// Here i counts estimated bytes, not requests; a size of zero or less yields an empty
			// batch.
			for (int i = 0; i < size; ) {
				// 尝试拉出一个批量
				WriteRequest request = inputQueue.peek();
				if (request == null) {
					break;
				}

				if (i == 0) {
					delete = request.delete;
					destTableId = request.destTable.getTableId();

					if (writeOptions.isIgnoreNull() && writeOptions.getUpsertType().equals(UpsertType.InsertOrUpdate)) {
						nullColumns = getNullColumns(request.row);
						request.nullColumns = nullColumns;
					}
				} else {
					// delete 和非delete不能再一个批量中
					if (request.delete != delete || destTableId != request.destTable.getTableId() ||
						!shouldContinueBatch(writeOptions, nullColumns, request.row)) {
						break;
					}
				}

				// 如果拉成功了
				batch.add(inputQueue.poll());
				// The first request is always taken even if it alone exceeds the limit, so an
				// oversized row still gets sent.
				i += calculateSize(request.row);

				// 尝试是否超过size了
				WriteRequest nextRequest = inputQueue.peek();
				// Stops before a request that would overflow the limit. For example, with size 100
				// and rows of 40, 40 and 30, the first two fit (80), then 30 > 20 ends the batch.
				if (nextRequest != null && calculateSize(nextRequest.row) > size - i) {
					break;
				}
			}

			return batch;
		}

		private int calculateSize(List<Cell> cells) {
			int totalSize = 0;
			for (Cell cell : cells) {
				totalSize += cell.estimateDataSize();
			}
			return totalSize;
		}
	}

	/**
	 * sentRequests go to the store; unsentRequests are the superseded duplicates that get only the
	 * batch's outcome.
	 */
	private static class DedupedWriteRequests {
		List<WriteRequest> sentRequests;
		List<WriteRequest> unsentRequests;

		DedupedWriteRequests(List<WriteRequest> sentRequests, List<WriteRequest> unsentRequests) {
			this.sentRequests = sentRequests;
			this.unsentRequests = unsentRequests;
		}
	}

	static class WriteRequest {

		CompletableFuture<Integer> result;
		List<Cell> row;
		boolean delete;
		Table destTable;
		/**
		 * Filled only for the first request of a batch, which createRowSet reads.
		 */
		List<Integer> nullColumns; //only ignore null index, rely on ignoreNull is true

		WriteRequest(CompletableFuture<Integer> result,
					 List<Cell> row,
					 boolean delete,
					 Table destTable) {
			this.result = result;
			this.row = row;
			this.delete = delete;
			this.destTable = destTable;
		}

		List<Cell> getRow() {
			return row;
		}

		/**
		 * Drops the cells at the ascending indices in nullColumns using the same skip walk as
		 * createRowSet, so the result lines up with the filtered column list.
		 */
		List<Cell> getFilteredRow(List<Integer> nullColumns) {
			if (nullColumns.isEmpty()) {
				return row;
			}
			List<Cell> result = new ArrayList<>(row.size() - nullColumns.size());

			int nullIdx = 0;
			for (int i = 0; i < row.size(); i++) {
				if (i != nullColumns.get(nullIdx)) {
					result.add(row.get(i));
				} else {
					nullIdx = Math.min(nullIdx + 1, nullColumns.size() - 1);
				}
			}

			return result;
		}
	}
}
