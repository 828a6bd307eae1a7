/*
 * Splits a batch of rows into per-shard sub-requests and merges their outcomes into one result.
 * The private doRequest computes each row's shard, groups the protobuf rows and their original
 * positions by shard, and calls the subclass's per-shard doRequest once for each shard. After
 * AsyncUtils.combineFutures runs its continuation over those futures, buildResult receives both
 * maps and can put each shard's outcome back at its rows' original indexes.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.fun.ShardFunction;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.ShardAssignLocator;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
abstract class BatchAsyncRequest<InternalT, ResultT> extends AsyncRequest<ResultT> {

	protected Table table;
	protected SSProxyService ssProxyService;
	/**
	 * Read through two views that must line up by index: getRows() gives the Cell lists used to
	 * pick the shard, and getRowSet().getRows(i) gives the protobuf row that is sent.
	 */
	RowSet rowSet;

	BatchAsyncRequest(
		Table table,
		SSProxyService ssProxyService,
		RowSet rowSet) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.rowSet = rowSet;
	}

	@Override
	public CompletableFuture<ResultT> asyncHandle() {
		try {
			// A shard lookup failure thrown while grouping rows becomes a failed future, so
			// callers see every error through the returned future.
			return doRequest();
		} catch (RpcException e) {
			CompletableFuture<ResultT> clientFuture = new CompletableFuture<>();
			clientFuture.completeExceptionally(e);
			return clientFuture;
		}
	}

	protected abstract CompletableFuture<InternalT> doRequest(int shardId, List<ServiceContractMsg.RowData> inputRows);

	protected abstract ResultT buildResult(
		Map<Integer, CompletableFuture<InternalT>> futures,
		Map<Integer, List<Integer>> shardedRowsIndexMap);

	private CompletableFuture<ResultT> doRequest() throws RpcException {
		Map<Integer, List<ServiceContractMsg.RowData>> shardedRowsMap = Maps.newHashMap();
		Map<Integer, List<Integer>> shardedRowsIndexMap = Maps.newHashMap();
		ShardAssignLocator locator = ssProxyService.getShardLocator();
		for (int i = 0; i < rowSet.getRows().size(); i++) {
			// Example: if rows 0 and 2 land on shard 5 and row 1 on shard 7, the maps become {5:
			// [r0, r2], 7: [r1]} and {5: [0, 2], 7: [1]}, and each shard keeps its rows in input
			// order.
			int shardId = findShardId(locator, rowSet.getRows().get(i));

			List<ServiceContractMsg.RowData> rows = shardedRowsMap.computeIfAbsent(shardId, k -> Lists.newLinkedList());
			rows.add(rowSet.getRowSet().getRows(i));

			List<Integer> rowIndexes = shardedRowsIndexMap.computeIfAbsent(shardId, k -> Lists.newLinkedList());
			rowIndexes.add(i);
		}
		Map<Integer, CompletableFuture<InternalT>> futures = Maps.newHashMap(); // shard id -> async result
		for (Map.Entry<Integer, List<ServiceContractMsg.RowData>> shardedRows: shardedRowsMap.entrySet()) {
			int shardId = shardedRows.getKey();
			futures.put(shardId, doRequest(shardId, shardedRows.getValue()));
		}
		return AsyncUtils.combineFutures(futures.values(),
			aVoid -> buildResult(futures, shardedRowsIndexMap));
	}

	private int findShardId(ShardAssignLocator locator, List<Cell> cells) throws RpcException {
		boolean shardValueSet = false;
		int shardValue = -1;
		for (int shardColumnIndex: rowSet.getShardColumnIndexes()) {
			int cellShardValue = cells.get(shardColumnIndex).toShardValue(table.getShardFunction());
			if (!shardValueSet) {
				shardValueSet = true;
				shardValue = cellShardValue;
			} else {
				shardValue = ShardFunction.merge(shardValue, cellShardValue);
			}
		}
		// remainderUnsigned reads the merged value as unsigned 32-bit, so a negative value such as
		// -1 counts as 4294967295 and the remainder is never negative; with no shard columns the
		// value stays -1.
		shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);
		return locator.locateShardAndRefreshIfEmpty(
			table.getSchema().getTableGroupName(),
			shardValue)
			.getShardId();
	}
}
