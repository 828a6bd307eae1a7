/*
 * Lists the table group names of the proxy's current store. asyncHandle sends a
 * ListTableGroupRequest that carries only the database name and returns listTG's future of names.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.List;
import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class ListTableGroupRequest extends AsyncRequest<List<String>> {

  protected SMProxyService smProxyService;
  protected String pattern;

  public ListTableGroupRequest(SMProxyService smProxyService, String pattern) {
    this.smProxyService = smProxyService;
    // A null pattern becomes an empty string, so subclasses that read this protected field never
    // see null.
    this.pattern = pattern != null ? pattern : "";
  }

  @Override
  public CompletableFuture<List<String>> asyncHandle() {
    return smProxyService.listTG(HoloStoreMaster.ListTableGroupRequest.newBuilder()
        .setDbName(smProxyService.getStoreName())
        .build());
  }
}
