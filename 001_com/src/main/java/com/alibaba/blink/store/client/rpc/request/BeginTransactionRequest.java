/*
 * Sends one begin-transaction call for a single shard of the table's table group, tagged with the
 * latest table group version, and resolves to the transaction id that the response returns.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class BeginTransactionRequest extends AsyncRequest<Long> {
	private Table table;
	private SSProxyService ssProxyService;
	private int shardId;
	private long transactionId;

	/**
	 * The constructor is package-private, so only code in this package, such as
	 * BatchUpsertRequest, can build this request.
	 */
	BeginTransactionRequest(
			Table table,
			SSProxyService ssProxyService,
			int shardId,
			long transactionId) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.shardId = shardId;
		this.transactionId = transactionId;
	}

	@Override
	public CompletableFuture<Long> asyncHandle() {
		// The response mapper reads getTransactionId from BeginTransactionResponse, so the
		// future's Long is the id reported by the server and not the field passed in.
		return ssProxyService.beginTransaction(ServiceContractMsg.BeginTransactionRequest
				.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableGroup(ServiceContractMsg.TableGroupShardID.newBuilder()
						.setTableGroupId(table.getSchema().getTableGroupId())
						.setShardId(shardId)
						.build()
				)
				.setTransaction(ServiceContractMsg.Transaction.newBuilder()
						.setId(transactionId)
						.build()
				)
				.build(), shardId, table.getSchema().getTableGroupName(), table.getTableName(),
			ServiceContractMsg.BeginTransactionResponse::getTransactionId
		);
	}
}
