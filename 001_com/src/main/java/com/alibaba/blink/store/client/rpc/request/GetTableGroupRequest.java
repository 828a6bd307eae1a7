/*
 * Resolves a table group's metadata through SMProxyService: asyncHandle builds a
 * GetTableGroupRequest naming the proxy's current store and the given group, and the returned
 * future yields a TableGroup. GetTableSchemaRequest runs it through handle() to get the group id.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.TableGroup;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class GetTableGroupRequest extends AsyncRequest<TableGroup> {

  private SMProxyService smProxyService;
  private String tableGroupName;

  public GetTableGroupRequest(SMProxyService smProxyService, String tableGroupName) {
    this.smProxyService = smProxyService;
    this.tableGroupName = tableGroupName;
  }

  @Override
  public CompletableFuture<TableGroup> asyncHandle() {
    // The database name is read from the proxy when asyncHandle runs, not when the request is
    // constructed.
    return smProxyService.getTG(HoloStoreMaster.GetTableGroupRequest.newBuilder()
        .setDbName(smProxyService.getStoreName())
        .setTgName(tableGroupName)
        .build());
  }
}
