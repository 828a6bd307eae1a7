/*
 * Reads a single row by primary key. The constructor fixes the column projection and falls back to
 * every column of the table schema. asyncHandle locates the key's shard and sends a seek request
 * carrying the key, the projection and the batch size. It then turns the first returned row into
 * RowData using the same projection, so the column order of the result follows the projection.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.ColumnObject;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.base.Function;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Lists;

@InterfaceAudience.Internal
public class GetRequest extends AsyncRequest<RowData> {

	private Table table;
	private SSProxyService ssProxyService;
	private PkCells pkCells;
	private QueryOptions queryOptions;
	/**
	 * Non-null after construction: a null or empty projection from the options is replaced by a
	 * lazy Guava view over the schema's column names.
	 */
	private List<String> columnProjection;

	public GetRequest(
		Table table,
		SSProxyService ssProxyService,
		PkCells pkCells,
		QueryOptions queryOptions) {
		this.table = table;
		this.ssProxyService = ssProxyService;
		this.pkCells = pkCells;

		// queryOptions must be non-null because it supplies both the projection and the batch
		// size.
		Preconditions.checkNotNull(queryOptions, "queryOptions should not be null");
		this.queryOptions = queryOptions;
		this.columnProjection = queryOptions.getColumnProjection();
		this.columnProjection = (columnProjection != null && !columnProjection.isEmpty()) ? columnProjection :
			Lists.transform(table.getSchema().getColumns(), ColumnSchema::getName);
	}

	@Override
	public CompletableFuture<RowData> asyncHandle() {
		ShardLocation assignInfo;
		try {
			// A shard lookup failure comes back as a failed future instead of an exception.
			assignInfo = ssProxyService.getShardLocator().locateShardAndRefreshIfEmpty(pkCells.getTableGroupName(), pkCells.getShardValue());
		} catch (RpcException e) {
			CompletableFuture<RowData> exceptionFuture = new CompletableFuture<>();
			exceptionFuture.completeExceptionally(e);
			return exceptionFuture;
		}
		return ssProxyService.seekRecord(this.table, ServiceContractMsg.SeekRecordRequest.newBuilder()
				.setTableGroupVersion(table.getLatestTgVersion())
				.setTableVersion(table.getTableVersion())
				.setTable(ServiceContractMsg.Table.newBuilder()
						.setTableGroupId(assignInfo.getTableGroupId())
						.setTableId(table.getTableId())
						.setShardId(assignInfo.getShardId())
						.build()
				)
				.setKey(ServiceContractMsg.Row.newBuilder()
						.addAllColumns(pkCells.getColumns())
						.addAllData(pkCells.getCells())
						.build()
				)
				.setQueryOptions(ServiceContractMsg.QueryOptions.newBuilder()
						.addAllColumnProjections(Lists.transform(columnProjection, new Function<String, ServiceContractMsg.Column>() {
							@Override
							public ServiceContractMsg.Column apply(String input) {
								// Lists.transform is lazy, so this mapping runs while the request
								// is built inside asyncHandle. An unknown column name therefore
								// throws IllegalArgumentException from asyncHandle itself instead
								// of failing the future.
								ColumnObject columnObject = table.getColumnObject(input);
								if (columnObject == null) {
									throw new IllegalArgumentException("unknown column " + input + " in table " + table.getTableName());
								}
								return columnObject.getColumn();
							}
						}))
						.setBatchSize(queryOptions.getBatchSize())
						.build())
				.build(),
			assignInfo.getShardId(),
			table.getTableName(), table.getTableGroupName(),
			new java.util.function.Function<ServiceContractMsg.QueryResponse, RowData>() {
				@Override
				public RowData apply(ServiceContractMsg.QueryResponse queryResponse) {
					// A key that returns zero rows completes the future with null. Otherwise only
					// row 0 is used, and its data list is paired with columnProjection.
					return queryResponse.getRowSet().getRowsCount() > 0 ? table.createRowData(columnProjection,
						queryResponse.getRowSet().getRows(0).getDataList()) : null;
				}
			}
		);
	}
}
