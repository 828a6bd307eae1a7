/*
 * Deletes a batch of rows by key, split by shard. doRequest sends one MultiDeleteRecordRequest for
 * the rows of a single shard. buildResult merges the per-shard futures, keyed by shard id, back
 * into one Affected entry per input row, in input order, together with a count of failed rows. The
 * table, the proxy and the key set come from BatchAsyncRequest.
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
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Multi Delete request data process.
 */
@InterfaceAudience.Internal
public class MultiDeleteRequest extends BatchAsyncRequest<Void, BatchAffected<List<Cell>>> {

  /**
   * Write options sent with every shard's delete, initialized to the shared DEFAULT instance.
   */
  private WriteOptions writeOptions = WriteOptions.DEFAULT;

  public MultiDeleteRequest(Table table, SSProxyService ssProxyService, RowSet keys) {
    super(table, ssProxyService, keys);
  }

  @Override
  protected CompletableFuture<Void> doRequest(
      int shardId,
      List<ServiceContractMsg.RowData> inputRows) {
    // Each shard request carries the column list of the whole key set but only this shard's rows.
    // It also carries the table group and table versions, read from the table when the request is
    // sent.
    return ssProxyService.multiDeleteRecord(
        ServiceContractMsg.MultiDeleteRecordRequest.newBuilder()
            .setTableGroupVersion(table.getLatestTgVersion())
            .setTableVersion(table.getTableVersion())
            .setTable(ServiceContractMsg.Table.newBuilder()
                .setTableGroupId(table.getSchema().getTableGroupId())
                .setTableId(table.getSchema().getTableId())
                .setShardId(shardId)
                .build())
            .setWriteOptions(ServiceContractMsg.WriteOptions.newBuilder()
                .setDisableWal(writeOptions.isDisableWal())
                .setSync(writeOptions.isSync())
                .build())
            .setKeys(ServiceContractMsg.RowSet.newBuilder()
                .addAllColumns(rowSet.getRowSet().getColumnsList())
                .addAllRows(inputRows)
                .build())
            .build(),
        shardId,
        table.getTableName(),
        table.getTableGroupName());
  }

  @Override
  protected BatchAffected<List<Cell>> buildResult(
      Map<Integer, CompletableFuture<Void>> futures,
      Map<Integer, List<Integer>> shardedRowsIndexMap) {
    int errorCount = 0;
    // There is one slot per input row; a row index that appears in no shard's list stays null.
    Affected<List<Cell>>[] affects = new Affected[rowSet.getRows().size()];

    for (Map.Entry<Integer, CompletableFuture<Void>> entry : futures.entrySet()) {
      int shardId = entry.getKey();
      // shardedRowsIndexMap needs an entry for every shard id in futures, or the loops below throw
      // a NullPointerException.
      List<Integer> shardedRowsIndex = shardedRowsIndexMap.get(shardId);

      try {
        // Success means every row of the shard is marked affected.
        AsyncUtils.parseFuture(entry.getValue());
        for (Integer index : shardedRowsIndex) {
          affects[index] = new Affected<>(rowSet.getRows().get(index));
        }
      } catch (RpcException e) {
        // A failed shard marks each of its rows with status -1 and the error message, and all of
        // them count toward errorCount. Example: with five rows, shard 1 holds indexes 0 and 3 and
        // succeeds, and shard 2 holds 1, 2 and 4 and fails; errorCount is 3 and only slots 1, 2
        // and 4 carry the error.
        for (int index : shardedRowsIndex) {
          affects[index] = new Affected<>(
              new Status(-1, e.getMessage()),
              rowSet.getRows().get(index));
        }
        errorCount += shardedRowsIndex.size();
      }
    }

    return new BatchAffected<>(errorCount, Arrays.asList(affects));
  }
}
