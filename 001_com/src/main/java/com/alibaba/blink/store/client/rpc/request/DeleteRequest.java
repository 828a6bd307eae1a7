/*
 * Deletes one row by primary key. It locates the key's shard from the table group name and shard
 * value in PkCells, sends a delete request to that shard, and maps the reply to an Integer through
 * the shared non-query function.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class DeleteRequest extends AsyncRequest<Integer> {

	private Table table;
	private SSProxyService ssProxyService;
	private PkCells pkCells;

	public DeleteRequest(
			Table table,
			SSProxyService ssProxyService,
			PkCells pkCells) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.pkCells = pkCells;
	}

	@Override
	public CompletableFuture<Integer> asyncHandle() {
		ShardLocation assignInfo;
		try {
			// The locator may refresh its shard map when the map is empty; a lookup failure
			// returns an already-failed future instead of throwing.
			assignInfo = ssProxyService.getShardLocator().locateShardAndRefreshIfEmpty(pkCells.getTableGroupName(), pkCells.getShardValue());
		} catch (RpcException e) {
			CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(e);
			return exceptionFuture;
		}

		// The table group id comes from the located shard and the table id from PkCells, while the
		// table and table group versions come from the Table.
		return ssProxyService.deleteRecord(ServiceContractMsg.DeleteRecordRequest.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableVersion(table.getTableVersion())
				.setTable(ServiceContractMsg.Table.newBuilder()
						.setTableGroupId(assignInfo.getTableGroupId())
						.setTableId(pkCells.getTableId())
						.setShardId(assignInfo.getShardId())
						.build()
				)
				.setKey(ServiceContractMsg.Row.newBuilder()
						.addAllColumns(pkCells.getColumns())
						.addAllData(pkCells.getCells())
						.build()
				)
				.build(),
			assignInfo.getShardId(),
			table.getTableName(), table.getTableGroupName(),
			SSProxyService.getNonQueryFunction()
		);
	}
}
