/*
 * Captures the store, table group name and pattern for listing tables. asyncHandle throws
 * UnsupportedOperationException directly instead of returning a future, so the error reaches the
 * caller synchronously from that call.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;

import java.util.List;
import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class ListTableRequest extends AsyncRequest<List<String>> {

  private SMProxyService smProxyService;
  private String storeName;
  private String tableGroupName;
  private String pattern;

  public ListTableRequest(SMProxyService smProxyService, String tableGroupName, String pattern) {
    this.smProxyService = smProxyService;
    // The store name is taken from the proxy at construction time.
    this.storeName = smProxyService.getStoreName();
    this.tableGroupName = tableGroupName;
    this.pattern = pattern;
  }

  @Override
  public CompletableFuture<List<String>> asyncHandle() {
    throw new UnsupportedOperationException("Not supported");
  }
}
