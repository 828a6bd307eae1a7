/*
 * Builds a client Table for a table name in three steps: it asks the frontend for the table's meta
 * (table group name and table id), resolves the group's id by running GetTableGroupRequest
 * synchronously, then fetches the schema from the master asynchronously and wraps it with a new
 * SSProxyService. Failures in the first two steps come back as an already failed future rather
 * than being thrown; the last step completes through the master call's future.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.concurrent.CompletableFuture;

public class GetTableSchemaRequest extends AsyncRequest<Table> {

  private SMProxyService smProxyService;
  private String storeName;
  private String tableName;

  public GetTableSchemaRequest(SMProxyService smProxyService, String tableName) {
    this.smProxyService = smProxyService;
    // The store name is read once here, so the request keeps the store the proxy had when it was
    // built.
    this.storeName = smProxyService.getStoreName();
    this.tableName = tableName;
  }

  @Override
  public CompletableFuture<Table> asyncHandle() {

    FrontendClient.TableMeta tableMeta;
    try {
      tableMeta = FrontendClient.newFrontendClient(smProxyService.getEnvironment().getConf())
          .getTableMeta(tableName);
    } catch (Exception e) {
      CompletableFuture<Table> exceptionFuture = new CompletableFuture<>();
      exceptionFuture.completeExceptionally(e);
      return exceptionFuture;
    }

    final long tgId;
    try {
      // handle() blocks the calling thread until the group lookup finishes, so asyncHandle is only
      // asynchronous from the schema fetch onward.
      tgId = new GetTableGroupRequest(smProxyService, tableMeta.getTgName()).handle().getId();
    } catch (RpcException | RuntimeException e) {
      // an unknown table has no meta (null) and fails here too
      CompletableFuture<Table> exceptionFuture = new CompletableFuture<>();
      exceptionFuture.completeExceptionally(e);
      return exceptionFuture;
    }

    HoloStoreMaster.GetTableRequest getTableRequest =
        HoloStoreMaster.GetTableRequest.newBuilder()
            .setDbName(storeName)
            .setTgName(tableMeta.getTgName())
            .setTableId(tableMeta.getTableId())
            .build();

    return smProxyService.getTable(getTableRequest, 0)
        .thenApply(schema -> {
          SSProxyService ssProxyService = new SSProxyService(
              smProxyService.getEnvironment(), storeName);
          // The schema returned by the master is stamped with the group id resolved above before
          // the Table is built.
          schema.setTableGroupId((int) tgId);
          return new Table(smProxyService, ssProxyService, tableName, schema);
        });
  }
}
