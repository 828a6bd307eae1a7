/*
 * Writes a batch of rows shard by shard through the shared batch splitting and reports one
 * Affected per row. With the WAL enabled, each shard gets a single upsert call. With the WAL
 * disabled, the write joins a bulk-load transaction, and the first write to a shard begins the
 * transaction there before its rows are upserted. The set of begun shards comes from outside this
 * request and grows as shards are begun, so later requests that share the set skip the begin step
 * for those shards.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Affected;
import com.alibaba.blink.store.client.BatchAffected;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.WriteOptions;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

/**
 * Batch async upsert request.
 *
 * <strong>NOTICE:</strong> Batch upsert is not atomic; rows are grouped by shard and written per shard,
 * and each row gets its own Affected result.
 */
@InterfaceAudience.Internal
public class BatchUpsertRequest extends BatchAsyncRequest<Void, BatchAffected<List<Cell>>> {

	private WriteOptions writeOptions;
	private long transactionId;
	/**
	 * The first constructor assigns this set and transactionId only when the WAL is disabled;
	 * otherwise both keep their defaults.
	 */
	private Set<Integer> previousShardIdsToFlush;

	public BatchUpsertRequest(
		Table table,
		SSProxyService ssProxyService,
		WriteOptions writeOptions,
		RowSet rowSet) {
		super(table, ssProxyService, rowSet);
		this.writeOptions = writeOptions;
		if (writeOptions.isDisableWal()) {
			// The transaction id and its set of begun shards both come from the table's bulk
			// loader, so this request joins whatever transaction the loader hands out.
			Pair<Long, Set<Integer>> transaction = table.getBulkLoader().getTransaction();
			this.transactionId = transaction.getLeft();
			this.previousShardIdsToFlush = transaction.getRight();
		}
	}

	public BatchUpsertRequest(
		Table table,
		SSProxyService ssProxyService,
		RowSet rowSet,
		long transactionId,
		Set<Integer> previousShardIdsToFlush) {
		super(table, ssProxyService, rowSet);
		// Always uses WriteOptions.BULKLOAD and the given transaction, and never asks the bulk
		// loader.
		this.writeOptions = WriteOptions.BULKLOAD;
		this.transactionId = transactionId;
		this.previousShardIdsToFlush = previousShardIdsToFlush;
	}

	@Override
	protected CompletableFuture<Void> doRequest(int shardId, List<ServiceContractMsg.RowData> inputRows) {
		// The set is read only when the WAL is disabled; shards already in it skip beginning the
		// transaction again.
		if (!writeOptions.isDisableWal() || previousShardIdsToFlush.contains(shardId)) {
			return upsertRecordBatch(shardId, inputRows);
		} else {
			// clientFuture joins the two steps. It fails with the begin error or the upsert error,
			// or completes with null once the upsert succeeds. The shard is recorded as begun only
			// after the begin call succeeds and before its rows are sent.
			CompletableFuture<Void> clientFuture = new CompletableFuture<>();
			new BeginTransactionRequest(table, ssProxyService, shardId, transactionId)
				.asyncHandle()
				.handle(new BiFunction<Long, Throwable, Void>() {
					@Override
					public Void apply(Long result, Throwable throwable) {
						if (throwable != null) {
							clientFuture.completeExceptionally(throwable);
							return null;
						}
						previousShardIdsToFlush.add(shardId);
						upsertRecordBatch(shardId, inputRows).handle(new BiFunction<Void, Throwable, Void>() {
							@Override
							public Void apply(Void result, Throwable throwable) {
								if (throwable != null) {
									clientFuture.completeExceptionally(throwable);
									return null;
								}
								clientFuture.complete(null);
								return null;
							}
						});
						return null;
					}
				});
			return clientFuture;
		}
	}

	/**
	 * Each shard's batch carries the row set's full column list but only this shard's rows, along
	 * with the table and table group versions and the write options.
	 */
	private CompletableFuture<Void> upsertRecordBatch(int shardId, List<ServiceContractMsg.RowData> inputRows) {
		return ssProxyService.upsertRecordBatch(table, ServiceContractMsg.UpsertRecordBatchRequest.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableVersion(table.getTableVersion())
				.setTable(ServiceContractMsg.Table.newBuilder()
						.setTableId(table.getSchema().getTableId())
						.setTableGroupId(table.getSchema().getTableGroupId())
						.setShardId(shardId)
						.build()
				)
				.setWriteOptions(ServiceContractMsg.WriteOptions.newBuilder()
						.setDisableWal(writeOptions.isDisableWal())
						.setSync(writeOptions.isSync())
						.build()
				)
				.setRows(ServiceContractMsg.RowSet.newBuilder()
						.addAllColumns(rowSet.getRowSet().getColumnsList())
						.addAllRows(inputRows)
						.build())
				.setType(writeOptions.getUpsertType().getType())
				.build(),
			shardId,
			table.getTableName(), table.getTableGroupName()
		);
	}

	@Override
	protected BatchAffected<List<Cell>> buildResult(
			Map<Integer, CompletableFuture<Void>> futures, Map<Integer, List<Integer>> shardedRowsIndexMap) {
		// A failed shard marks all of its rows with status -1 and the exception message. For
		// example, if shard 5 holds rows 0 and 2 and fails while shard 7 holds row 1 and succeeds,
		// errorCount is 2 and only affects[1] is a plain success.
		int errorCount = 0;
		Affected<List<Cell>>[] affects = new Affected[rowSet.getRows().size()];
		for (Map.Entry<Integer, CompletableFuture<Void>> entry: futures.entrySet()) {
			Integer shardId = entry.getKey();
			List<Integer> shardedRowsIndex = shardedRowsIndexMap.get(shardId);
			try {
				AsyncUtils.parseFuture(entry.getValue());
				for (Integer index : shardedRowsIndex) {
					affects[index] = new Affected<>(rowSet.getRows().get(index));
				}
			} catch (RpcException e) {
				for (int index: shardedRowsIndex) {
					affects[index] = new Affected<>(new Status(-1, e.getMessage()), rowSet.getRows().get(index));
				}
				errorCount += shardedRowsIndex.size();
			}
		}
		return new BatchAffected<>(errorCount, Arrays.asList(affects));
	}
}
