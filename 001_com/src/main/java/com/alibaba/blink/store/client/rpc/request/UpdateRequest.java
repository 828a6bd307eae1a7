/*
 * Sends a single-row update to the shard that owns the row's primary key. The shard is looked up
 * from the key's table-group name and shard value, then an update message carrying the key columns
 * and cells plus the data columns and cells is passed to the proxy service with the non-query
 * result function.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Row;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class UpdateRequest extends AsyncRequest<Integer> {
	private SSProxyService ssProxyService;
	private Row row;
	private Table table;

	public UpdateRequest(Table table, SSProxyService ssProxyService, Row row) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.row = row;
	}

	@Override
	public CompletableFuture<Integer> asyncHandle() {
		ShardLocation assignInfo;
		try {
			assignInfo = ssProxyService.getShardLocator().locateShardAndRefreshIfEmpty(
					row.getPkCells().getTableGroupName(),
					row.getPkCells().getShardValue());
		} catch (RpcException e) {
			// A failed lookup is returned as an already-failed future, so callers see every error
			// through the future and nothing is thrown.
			CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(e);
			return exceptionFuture;
		}
		// Table group id and shard id come from the located shard, the table id from the key cells
		// and both versions from the table; the shard id is also passed as a separate argument.
		return ssProxyService.updateRecord(ServiceContractMsg.UpdateRecordRequest.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableVersion(table.getTableVersion())
				.setTable(ServiceContractMsg.Table.newBuilder()
						.setTableGroupId(assignInfo.getTableGroupId())
						.setTableId(row.getPkCells().getTableId())
						.setShardId(assignInfo.getShardId())
						.build()).setKey(ServiceContractMsg.Row.newBuilder()
						.addAllColumns(row.getPkCells().getColumns())
						.addAllData(row.getPkCells().getCells())
						.build())
				.setData(ServiceContractMsg.Row.newBuilder()
						.addAllColumns(row.getColumns())
						.addAllData(row.getCells())
						.build()).build(),
				assignInfo.getShardId(),
				table.getTableName(),
				table.getTableGroupName(),
				SSProxyService.getNonQueryFunction());
	}
}
