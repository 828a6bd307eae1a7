/*
 * Commits one transaction on a set of shards by sending a commit call for every shard up front and
 * then summarizing the outcomes. After AsyncUtils.combineFutures hands control to the
 * continuation, each shard's future is parsed on its own, so one shard's failure does not hide the
 * others. The result holds one Affected per shard and the number of shards that failed.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Affected;
import com.alibaba.blink.store.client.BatchAffected;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Internal
public class CommitTransactionRequest extends AsyncRequest<BatchAffected<Integer>> {
	private Table table;
	private SSProxyService ssProxyService;
	/**
	 * Each id produces exactly one commit call, and because this is a set, no shard is committed
	 * twice.
	 */
	private Set<Integer> shardIds;
	private long transactionId;

	public CommitTransactionRequest(
			Table table,
			SSProxyService ssProxyService,
			Set<Integer> shardIds,
			long transactionId) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.shardIds = shardIds;
		this.transactionId = transactionId;
	}

	@Override
	public CompletableFuture<BatchAffected<Integer>> asyncHandle() {
		Map<Integer, CompletableFuture<Void>> futures = Maps.newHashMap();
		for (int shardId: this.shardIds) {
			CompletableFuture<Void> future = ssProxyService.commitTransaction(ServiceContractMsg.CommitTransactionRequest
				.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableGroup(ServiceContractMsg.TableGroupShardID.newBuilder()
					.setTableGroupId(table.getSchema().getTableGroupId())
					.setShardId(shardId)
					.build()
				)
				.setTransactionId(transactionId)
				.build(), shardId, table.getSchema().getTableGroupName(), table.getTableName()
			);
			futures.put(shardId, future);
		}
		return AsyncUtils.combineFutures(futures.values(), aVoid -> {
			int errorCount = 0;
			// Entries come out in HashMap iteration order, not in the order of shardIds, so match
			// results by the shard id each Affected carries.
			List<Affected<Integer>> affects = Lists.newArrayListWithExpectedSize(this.shardIds.size());
			for (Map.Entry<Integer, CompletableFuture<Void>> entry: futures.entrySet()) {
				Integer shardId = entry.getKey();
				try {
					AsyncUtils.parseFuture(entry.getValue());
					affects.add(new Affected<>(shardId));
				} catch (RpcException e) {
					// A failed commit keeps the error code from the RpcException, while a failed
					// batch upsert uses -1.
					affects.add(new Affected<>(new Status(e.getErrorCode(), e.getMessage()), shardId));
					errorCount += 1;
				}
			}
			return new BatchAffected<>(errorCount, affects);
		});
	}
}
