/*
 * Reads a batch of rows by primary key, split by shard, and returns one RowData per input key in
 * input order. The constructor fixes the column projection. doRequest sends one
 * MultiGetRecordRequest for a single shard's keys and turns each response row into a RowData named
 * by that projection. buildResult puts the per-shard results back into their input positions using
 * the shard-to-row-index map. A missing row comes back as null, while the rows of a failed shard
 * come back as a RowData with an error status, so a caller can tell the two apart.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.ColumnObject;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.base.Function;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Lists;

/**
 * Multi Get request data process.
 */
@InterfaceAudience.Internal
public class MultiGetRequest extends BatchAsyncRequest<List<RowData>, List<RowData>> {

  private QueryOptions queryOptions;
  private List<String> columnProjection;

  public MultiGetRequest(
      Table table,
      SSProxyService ssProxyService,
      RowSet keys,
      QueryOptions queryOptions) {
    super(table, ssProxyService, keys);
    Preconditions.checkNotNull(queryOptions, "queryOptions should not be null");
    this.queryOptions = queryOptions;
    this.columnProjection = queryOptions.getColumnProjection();
    // A null or empty projection means all columns: the schema's column names in schema order,
    // held as a lazy view over the schema's column list.
    this.columnProjection = (this.columnProjection == null || this.columnProjection.isEmpty()) ?
        Lists.transform(table.getSchema().getColumns(), ColumnSchema::getName)
        : this.columnProjection;
  }

  @Override
  protected CompletableFuture<List<RowData>> doRequest(
      int shardId,
      List<ServiceContractMsg.RowData> inputRows) {
    return ssProxyService.multiGetRecord(
        table,
        ServiceContractMsg.MultiGetRecordRequest.newBuilder()
            .setTableGroupVersion(table.getLatestTgVersion())
            .setTableVersion(table.getTableVersion())
            .setTable(ServiceContractMsg.Table.newBuilder()
                .setTableGroupId(table.getSchema().getTableGroupId())
                .setTableId(table.getSchema().getTableId())
                .setShardId(shardId)
                .build())
            .setKeys(ServiceContractMsg.RowSet.newBuilder()
                .addAllColumns(rowSet.getRowSet().getColumnsList())
                .addAllRows(inputRows)
                .build())
            .setQueryOptions(ServiceContractMsg.QueryOptions.newBuilder()
                .addAllColumnProjections(Lists.transform(columnProjection,
                    new Function<String, ServiceContractMsg.Column>() {
                      @Override
                      public ServiceContractMsg.Column apply(String input) {
                        // Each projected name must resolve to a column object of the table. An
                        // unknown name throws IllegalArgumentException while the request is being
                        // built, because addAllColumnProjections walks the lazy list, so doRequest
                        // throws instead of returning a failed future.
                        ColumnObject columnObject = table.getColumnObject(input);
                        if (columnObject == null) {
                          throw new IllegalArgumentException("unknown column "
                              + input + " in table " + table.getTableName());
                        }
                        return columnObject.getColumn();
                      }
                    }))
                .setBatchSize(queryOptions.getBatchSize())
                .build())
            .build(),
        shardId,
        table.getTableName(),
        table.getTableGroupName(),
        new java.util.function.Function<ServiceContractMsg.QueryResponse, List<RowData>>() {
          @Override
          public List<RowData> apply(ServiceContractMsg.QueryResponse response) {
            // The lazy view is copied into an ArrayList, so each response row is converted once,
            // when the response is handled.
            return Lists.newArrayList(Lists.transform(
                response.getRowSet().getRowsList(),
                new Function<ServiceContractMsg.RowData, RowData>() {
                  @Override
                  public RowData apply(ServiceContractMsg.RowData input) {
                    // A response row with no data cells maps to null rather than to an empty
                    // RowData.
                    if (input.getDataList().isEmpty()) {
                      return null;
                    }
                    // The RowData gets the projection names and the response cells in the same
                    // positional order.
                    return new RowData(columnProjection, Lists.transform(
                        input.getDataList(),
                        Cell::of));
                  }
                }));
          }
        });

  }

  @Override
  protected List<RowData> buildResult(
      Map<Integer, CompletableFuture<List<RowData>>> futures,
      Map<Integer, List<Integer>> shardedRowsIndexMap) {
    RowData[] results = new RowData[rowSet.getRows().size()];

    for (Map.Entry<Integer, CompletableFuture<List<RowData>>> entry : futures.entrySet()) {
      int shardId = entry.getKey();
      List<Integer> shardedRowsIndex = shardedRowsIndexMap.get(shardId);

      try {
        List<RowData> rowDatas = AsyncUtils.parseFuture(entry.getValue());
        // Response rows are matched to input positions by order: the i-th row a shard returns
        // fills the i-th index in that shard's list. Example: shard 3 holds indexes [1, 4] and
        // returns [r, null], giving results[1] = r and results[4] = null. Only RpcException is
        // caught, so a response shorter than the index list throws IndexOutOfBoundsException.
        int i = 0;
        for (Integer index : shardedRowsIndex) {
          results[index] = rowDatas.get(i);
          ++i;
        }
      } catch (RpcException e) {
        // Every row of a failed shard gets a RowData with the projection and status -1, carrying
        // the error message.
        for (Integer index : shardedRowsIndex) {
          results[index] = new RowData(
              columnProjection,
              new Status(-1, e.getMessage()));
        }
      }
    }

    return Arrays.asList(results);
  }
}
