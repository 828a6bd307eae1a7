/*
 * Looks up a store by name on the master side: asyncHandle wraps the name in a GetDatabaseRequest
 * and returns the future from SMProxyService.getDB, which yields the store's StoreOptions. Nothing
 * is sent until asyncHandle is called.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.StoreOptions;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class GetStoreRequest extends AsyncRequest<StoreOptions> {

  private SMProxyService smProxyService;
  private String storeName;

  public GetStoreRequest(SMProxyService smProxyService, String storeName) {
    this.smProxyService = smProxyService;
    // The name is sent unchanged as the database name, with no null or empty check here.
    this.storeName = storeName;
  }

  @Override
  public CompletableFuture<StoreOptions> asyncHandle() {
    return smProxyService.getDB(HoloStoreMaster.GetDatabaseRequest.newBuilder()
        .setDbName(storeName)
        .build(), null);
  }
}
