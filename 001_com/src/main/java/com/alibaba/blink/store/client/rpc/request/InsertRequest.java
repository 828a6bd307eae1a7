/*
 * Holds the primary-key cells and row data for an insert through SSProxyService, but asyncHandle
 * sends no RPC. It returns a future already completed exceptionally with an RpcException, so every
 * caller sees a failure.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class InsertRequest extends AsyncRequest<Integer> {

  private SSProxyService ssProxyService;
  private PkCells pkCells;
  private RowData rowData;

  public InsertRequest(
      SSProxyService ssProxyService,
      PkCells pkCells,
      RowData rowData) {
    this.ssProxyService = ssProxyService;
    this.pkCells = pkCells;
    this.rowData = rowData;
  }


  @Override
  public CompletableFuture<Integer> asyncHandle() {
    // The error travels inside the future rather than being thrown, so callers that join or chain
    // the future receive it there.
    CompletableFuture<Integer> exceptionFuture = new CompletableFuture<>();
    exceptionFuture.completeExceptionally(
        new RpcException("insert is not supported yet"));
    return exceptionFuture;
  }
}
