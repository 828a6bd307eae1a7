/*
 * Sends a single-row upsert to the shard that owns the row's primary key. The shard is looked up
 * from the key's table-group name and shard value, then an upsert message carrying the write
 * options, upsert type, key columns and cells and data columns and cells is passed to the proxy
 * service with the non-query result function. Unlike the batch path, the WAL flag is only
 * forwarded here and no bulk-load transaction is begun.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Row;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.WriteOptions;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class UpsertRequest extends AsyncRequest<Integer> {
	private Table table;
	private SSProxyService ssProxyService;
	private WriteOptions writeOptions;
	private Row row;

	public UpsertRequest(Table table, SSProxyService ssProxyService, WriteOptions writeOptions, Row row) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.writeOptions = writeOptions;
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
			// The lookup's RpcException becomes an already-failed future, so the caller handles
			// lookup and write errors the same way.
			CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(e);
			return exceptionFuture;
		}
		// Table group id and shard id come from the located shard, the table id from the key
		// cells; the upsert type is read from writeOptions, and the shard id is also passed as a
		// separate argument.
		return ssProxyService.upsertRecord(
				table,
				ServiceContractMsg.UpsertRecordRequest.newBuilder()
						.setTableGroupVersion(table.getLatestTgVersion())
						.setTableVersion(table.getTableVersion())
						.setTable(ServiceContractMsg.Table.newBuilder()
								.setTableGroupId(assignInfo.getTableGroupId())
								.setTableId(row.getPkCells().getTableId())
								.setShardId(assignInfo.getShardId())
								.build())
						.setWriteOptions(ServiceContractMsg.WriteOptions.newBuilder()
								.setDisableWal(writeOptions.isDisableWal())
								.setSync(writeOptions.isSync())
								.build())
						.setType(writeOptions.getUpsertType().getType())
						.setKey(ServiceContractMsg.Row.newBuilder()
								.addAllColumns(row.getPkCells().getColumns())
								.addAllData(row.getPkCells().getCells())
								.build())
						.setData(ServiceContractMsg.Row.newBuilder()
								.addAllColumns(row.getColumns())
								.addAllData(row.getCells())
								.build())
						.build(), assignInfo.getShardId(),
				table.getTableName(),
				table.getTableGroupName(),
				SSProxyService.getNonQueryFunction());
	}
}
