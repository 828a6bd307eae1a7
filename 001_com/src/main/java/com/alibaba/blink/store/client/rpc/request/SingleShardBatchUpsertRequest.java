/*
 * Sends one shard's batch of rows as a single upsert call and turns the outcome into a per-row
 * BatchAffected result. When the WAL is disabled and the shard has not yet joined the bulk-load
 * transaction, it first begins the transaction on that shard, records the shard in the
 * transaction's set, and only then sends the batch. The set comes from the transaction pair and is
 * changed in place, so later requests holding the same set skip the begin step for that shard. A
 * failure at either step marks every row of the batch as failed.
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
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import shaded.store.client.com.google.common.base.Function;
import shaded.store.client.com.google.common.collect.Lists;

@InterfaceAudience.Internal
public class SingleShardBatchUpsertRequest extends
		AsyncRequest<BatchAffected<java.util.List<Cell>>> {
	private WriteOptions writeOptions;
	private WriteOptions.UpsertType upsertType;
	private Table table;
	private SSProxyService ssProxyService;
	private int shardId;
	private long transactionId;
	private Set<Integer> previousShardIdsToFlush;

	private Iterable<ServiceContractMsg.Column> columns;
	private RowSet rowSet;

	public SingleShardBatchUpsertRequest(Table table,
			SSProxyService ssProxyService, WriteOptions writeOptions,
			int shardId, RowSet rowSet) {
		// The short form takes the upsert type from writeOptions and fetches the bulk loader's
		// transaction only when the WAL is disabled, passing null otherwise.
		this(table, ssProxyService, writeOptions, shardId, rowSet,
				writeOptions.getUpsertType(), writeOptions.isDisableWal()
						? table.getBulkLoader().getTransaction() : null);
	}

	/**
	 * transaction: the id and begun shards of the bulk-load transaction the rows join when the WAL
	 * is disabled, else null.
	 */
	public SingleShardBatchUpsertRequest(Table table,
			SSProxyService ssProxyService, WriteOptions writeOptions,
			int shardId, RowSet rowSet, WriteOptions.UpsertType upsertType,
			Pair<Long, Set<Integer>> transaction) {
		// With a null transaction, transactionId stays 0 and previousShardIdsToFlush stays null;
		// doRequest reads the set whenever the WAL is disabled, so pass a non-null transaction in
		// that case.
		if (transaction != null) {
			this.transactionId = transaction.getLeft();
			this.previousShardIdsToFlush = transaction.getRight();
		}
		this.table = table;
		this.writeOptions = writeOptions;
		this.ssProxyService = ssProxyService;
		this.shardId = shardId;
		this.rowSet = rowSet;
		// Columns are read once here and reused by every message upsertRecordBatch builds.
		this.columns = rowSet.getRowSet().getColumnsList();
		this.upsertType = upsertType;
	}

	private CompletableFuture<Void> doRequest() {
		// The begin step runs only for a WAL-disabled write to a shard not yet in the set;
		// otherwise the batch goes straight out.
		if (writeOptions.isDisableWal()
				&& !previousShardIdsToFlush.contains(shardId)) {
			// Bridges the two chained steps: the begin callback either fails it or starts the
			// upsert, whose callback completes it.
			CompletableFuture<Void> clientFuture = new CompletableFuture<>();
			new BeginTransactionRequest(table, ssProxyService, shardId,
					transactionId).asyncHandle().handle(
					new BiFunction<Long, Throwable, Void>() {
						@Override
						public Void apply(Long aLong, Throwable throwable) {
							if (throwable != null) {
								clientFuture.completeExceptionally(throwable);
								return null;
							}
							// The shard is recorded only after its begin succeeded, so after a
							// failed begin a later request for the same shard tries to begin
							// again.
							previousShardIdsToFlush.add(shardId);
							upsertRecordBatch().handle(
									new BiFunction<Void, Throwable, Void>() {
										@Override
										public Void apply(Void aVoid,
												Throwable throwable) {
											if (throwable != null) {
												clientFuture
														.completeExceptionally(throwable);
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
		} else {
			return upsertRecordBatch();
		}
	}

	/**
	 * Builds the message from the schema's table group and table ids with this request's shardId,
	 * the WAL and sync flags, the cached columns with all rows, the table version and the upsert
	 * type code.
	 */
	private CompletableFuture<Void> upsertRecordBatch() {
		return ssProxyService.upsertRecordBatch(table,
				ServiceContractMsg.UpsertRecordBatchRequest.newBuilder()
						.setTable(
								ServiceContractMsg.Table.newBuilder()
										.setTableGroupId(
												table.getSchema()
														.getTableGroupId())
										.setTableId(
												table.getSchema().getTableId())
										.setShardId(shardId).build())
						.setWriteOptions(
								ServiceContractMsg.WriteOptions.newBuilder()
										.setDisableWal(
												writeOptions.isDisableWal())
										.setSync(writeOptions.isSync()).build())
						.setRows(
								ServiceContractMsg.RowSet
										.newBuilder()
										.addAllColumns(columns)
										.addAllRows(
												rowSet.getRowSet()
														.getRowsList()).build())
						.setTableVersion(table.getTableVersion())
						.setType(upsertType.getType()).build(), shardId,
				table.getTableName(), table.getTableGroupName());
	}

	@Override
	public CompletableFuture<BatchAffected<java.util.List<Cell>>> asyncHandle() {
		return doRequest().handle(
				new BiFunction<Void, Throwable, BatchAffected<List<Cell>>>() {
					@Override
					public BatchAffected<List<Cell>> apply(Void aVoid,
							Throwable throwable) {
						// On failure every row counts as an error: a 3-row batch that fails gives
						// errorCount 3 and three Affected entries each holding Status(-1,
						// message).
						final boolean success = throwable == null;
						int errorCount = 0;
						if (!success) {
							errorCount = rowSet.getRows().size();
						}
						return new BatchAffected<List<Cell>>(
								errorCount,
								Lists.transform(
										rowSet.getRows(),
										new Function<List<Cell>, Affected<List<Cell>>>() {
											@Override
											public Affected<List<Cell>> apply(
													List<Cell> input) {
												if (success) {
													return new Affected<List<Cell>>(
															input);
												} else {
													return new Affected<List<Cell>>(
															new Status(-1,
																	throwable.getMessage()),
															input);
												}
											}
										}));
					}
				});
	}
}
