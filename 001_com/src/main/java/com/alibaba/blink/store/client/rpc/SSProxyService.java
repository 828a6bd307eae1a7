/*
 * Wraps each storage-server RPC (single and batch upserts, update, delete, multi-delete, point
 * seek, multi-get, scan, queryNext, and transaction begin and commit) in an anonymous callable and
 * hands it to the store's RpcCaller via asyncCallWithRetries, which returns a CompletableFuture.
 * Each callable captures the request, shard id and table and table-group names. It also picks a
 * read, write or no-op throttle and supplies a function that turns the raw response into the
 * caller's result type. Record reads and writes also feed the server's reported read and write
 * load into one shard-keyed LoadTracker shared by all callables built here, while the two
 * transaction calls skip that step.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.monitor.AbstractThrottleableRequestMonitor;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.RpcCaller;
import com.alibaba.blink.store.core.rpc.RpcConstants;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.ShardAssignLocator;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.monitor.LoadData;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;
import com.alibaba.blink.store.core.rpc.monitor.LoadType;
import com.alibaba.blink.store.core.rpc.monitor.NoopRequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.RequestMonitor;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;
import com.alibaba.niagara.client.table.ServiceContractMsg;
import com.alibaba.niagara.common.NiagaraSe;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;

@InterfaceAudience.Internal
public class SSProxyService {

  /**
   * Per-shard load tracker taken from the request monitor; every callable that reports load checks
   * it for null first, so a monitor that supplies no shard tracker only turns off load reporting
   * instead of failing the call.
   */
  private final LoadTracker loadTracker;

  private Environment environment;
  private String storeName;
  private RpcCaller rpcCaller;
  /**
   * Throttles handed to the callables: reads get readRequestThrottle, record writes (upserts,
   * update, delete, multi-delete) get writeRequestThrottle, and the transaction calls use
   * NoopRequestThrottle.INSTANCE in place of either.
   */
  private RequestThrottle readRequestThrottle;
  private RequestThrottle writeRequestThrottle;

  /**
   * The RpcCaller is created for this store name, and its request monitor must be an
   * AbstractThrottleableRequestMonitor, or the casts below throw ClassCastException during
   * construction. Both throttles and the load tracker come from that same monitor instance.
   */
  public SSProxyService(Environment environment, String storeName) {
    this.environment = environment;
    this.storeName = storeName;
    this.rpcCaller = environment.createRPCCaller(storeName);
    this.readRequestThrottle = ((AbstractThrottleableRequestMonitor) rpcCaller.getRequestMonitor()).getReadRequestThrottle();
    this.writeRequestThrottle = ((AbstractThrottleableRequestMonitor) rpcCaller.getRequestMonitor()).getWriteRequestThrottle();
    this.loadTracker = ((AbstractThrottleableRequestMonitor) rpcCaller.getRequestMonitor()).getLoadTracker(LoadType.SHARD);
  }

  public Environment getEnvironment() {
    return environment;
  }

  /**
   * Looked up from the environment on every call rather than cached, so it returns whatever
   * locator the environment holds for this store at that moment.
   */
  public ShardAssignLocator getShardLocator() {
    return environment.getShardLocator(storeName);
  }

  public RequestMonitor getRequestMonitor() {
    return rpcCaller.getRequestMonitor();
  }

  /**
   * Overwrites the shard's write and read load with the values the server reported; the tracker is
   * keyed by the shard id as a decimal string, so shard 7 updates the entry "7".
   */
  private void updateServerLoad(long shardId, ServiceContractMsg.Status status) {
    LoadData serverLoad = loadTracker.getLoadData(shardId + "");
    // A response whose status carries no nested load status leaves the previously recorded load
    // values unchanged.
    if (status.hasStatus()) {
      serverLoad.setLoad(RequestType.WRITE, status.getStatus().getWriteLoad());
      serverLoad.setLoad(RequestType.READ, status.getStatus().getReadLoad());
    }
  }

  /**
   * Ready-made parse function for non-query writes: it never inspects the response and always
   * yields RpcConstants.OPERATION_SUCCESS. The response's status code is turned into a Status only
   * by each callable's parseRpcController, not by this function.
   */
  public static Function<ServiceContractMsg.NonQueryResponse, Integer> getNonQueryFunction() {
    return queryResponse -> RpcConstants.OPERATION_SUCCESS;
  }

  /**
   * Table-aware, write-throttled single-record write that reports WRITE; the shard id is captured
   * so load from the response is filed under that shard, and the caller-supplied function converts
   * the NonQueryResponse into the Integer result.
   */
  public CompletableFuture<Integer> insertRecord(
      final Table table, final ServiceContractMsg.UpsertRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.NonQueryResponse, Integer> function) {
    // getRequest returns the same captured message that asyncCall sends, so both always refer to
    // one request object.
    return rpcCaller.asyncCallWithRetries(new StoreServerWriteRpcCallable<Integer>(storeName, tgName, environment, this.writeRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.upsertRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        // Load is recorded before the status is converted, so it is captured for error responses
        // as well as successful ones.
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        // The protobuf status enum is reduced to its numeric code and paired with the server's
        // message text.
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Integer> getRpcResponseParseFunction() {
        return function;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

    });
  }

  /**
   * Same wiring as insertRecord: write callable given the table, write throttle, load reporting,
   * WRITE request type and the caller's Integer parse function.
   */
  public CompletableFuture<Integer> upsertRecord(
      final Table table, final ServiceContractMsg.UpsertRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.NonQueryResponse, Integer> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerWriteRpcCallable<Integer>(storeName, tgName, environment, this.writeRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.upsertRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Integer> getRpcResponseParseFunction() {
        return function;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

    });
  }

  /**
   * Batch upsert of many records on one shard with the same throttle and load reporting as single
   * upserts; the parse function returns null, so the future's value is always null and callers
   * learn the outcome only from how it completes.
   */
  public CompletableFuture<Void> upsertRecordBatch(
      final Table table, final ServiceContractMsg.UpsertRecordBatchRequest request,
      final int shardId,
      String tableName,
      String tgName) {
    return rpcCaller.asyncCallWithRetries(new StoreServerWriteRpcCallable<Void>(storeName, tgName, environment, this.writeRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.upsertRecordBatch(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }
      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Void> getRpcResponseParseFunction() {
        return input -> null;
      }
    });
  }
  /**
   * Commits a transaction on one shard through the generic DML callable with
   * NoopRequestThrottle.INSTANCE, so the write throttle is not applied. It records no server load
   * and does not override getRequestType.
   */
  public CompletableFuture<Void> commitTransaction(
      final ServiceContractMsg.CommitTransactionRequest request,
      final int shardId,
      final String tableGroupName,
      String tableName) {
    return rpcCaller.asyncCallWithRetries(new StoreServerDMLRpcCallable<ServiceContractMsg.NonQueryResponse, Void>(storeName, tableGroupName, environment, NoopRequestThrottle.INSTANCE) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.commitTransaction(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        // With no updateServerLoad call here, commit responses never change the load tracker.
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }
      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Void> getRpcResponseParseFunction() {
        return input -> null;
      }
    });
  }
  /**
   * Unlike the upserts, update uses the DML callable, which is not given the Table, yet it still
   * passes writeRequestThrottle, reports load and declares itself a WRITE.
   */
  public CompletableFuture<Integer> updateRecord(
      final ServiceContractMsg.UpdateRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.NonQueryResponse, Integer> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerDMLRpcCallable<ServiceContractMsg.NonQueryResponse, Integer>(storeName, tgName, environment, writeRequestThrottle) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.updateRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Integer> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Same shape as updateRecord but through the delete stub; the supplied function maps the
   * NonQueryResponse to the Integer result.
   */
  public CompletableFuture<Integer> deleteRecord(
      final ServiceContractMsg.DeleteRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.NonQueryResponse, Integer> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerDMLRpcCallable<ServiceContractMsg.NonQueryResponse, Integer>(storeName, tgName, environment, writeRequestThrottle) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.deleteRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Integer> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Deletes several records on one shard in a single call; like upsertRecordBatch its parse
   * function returns null, so the future only signals completion or failure.
   */
  public CompletableFuture<Void> multiDeleteRecord(
      final ServiceContractMsg.MultiDeleteRecordRequest request,
      final int shardId,
      String tableName,
      String tgName) {
    return rpcCaller.asyncCallWithRetries(new StoreServerDMLRpcCallable<ServiceContractMsg.NonQueryResponse, Void>(storeName, tgName, environment, writeRequestThrottle) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.NonQueryResponse> rpcCallback) throws RpcException {
        ssRpcService.multiDeleteRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.WRITE;
      }

      @Override
      protected Function<ServiceContractMsg.NonQueryResponse, Void> getRpcResponseParseFunction() {
        return input -> null;
      }
    });
  }

  /**
   * Point lookup through the read callable, which is given the table and readRequestThrottle and
   * reports READ; the supplied function turns the QueryResponse into a RowData.
   */
  public CompletableFuture<RowData> seekRecord(
      final Table table,
      final ServiceContractMsg.SeekRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.QueryResponse, RowData> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerReadRpcCallable<RowData>(storeName, tgName, environment, this.readRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.QueryResponse> rpcCallback) throws RpcException {
        ssRpcService.seekRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.QueryResponse response) {
        // Load is filed first, then status conversion is left to the read callable's own
        // parseRpcController instead of building a Status here as the write paths do.
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return super.parseRpcController(response);
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.READ;
      }

      @Override
      protected Function<ServiceContractMsg.QueryResponse, RowData> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Several point lookups on one shard in one call; apart from the stub method and the
   * List<RowData> result this matches seekRecord.
   */
  public CompletableFuture<List<RowData>> multiGetRecord(
      final Table table,
      final ServiceContractMsg.MultiGetRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.QueryResponse, List<RowData>> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerReadRpcCallable<List<RowData>>(storeName, tgName, environment, this.readRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.QueryResponse> rpcCallback) throws RpcException {
        ssRpcService.multiGetRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.QueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return super.parseRpcController(response);
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.READ;
      }

      @Override
      protected Function<ServiceContractMsg.QueryResponse, List<RowData>> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Range read on one shard with the same read wiring as seekRecord, producing a RowSet through
   * the supplied function.
   */
  public CompletableFuture<RowSet> scanRecord(
      final Table table,
      final ServiceContractMsg.ScanRecordRequest request,
      final int shardId,
      String tableName,
      String tgName,
      final Function<ServiceContractMsg.QueryResponse, RowSet> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerReadRpcCallable<RowSet>(storeName, tgName, environment, this.readRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.QueryResponse> rpcCallback) throws RpcException {
        ssRpcService.scanRecord(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.QueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return super.parseRpcController(response);
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.READ;
      }

      @Override
      protected Function<ServiceContractMsg.QueryResponse, RowSet> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Same read wiring as scanRecord, but here tgName comes before tableName in the parameter list,
   * the reverse of the other record read and write methods, so positional callers must order them
   * accordingly.
   */
  public CompletableFuture<RowSet> queryNext(final Table table,
                                             final ServiceContractMsg.QueryNextRequest request,
                                             final int shardId,
                                             String tgName,
                                             String tableName,
                                             final Function<ServiceContractMsg.QueryResponse, RowSet> function) {
    return rpcCaller.asyncCallWithRetries(new StoreServerReadRpcCallable<RowSet>(storeName, tgName, environment, this.readRequestThrottle, table) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.QueryResponse> rpcCallback) throws RpcException {
        ssRpcService.queryNext(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.QueryResponse response) {
        if (loadTracker != null) {
          updateServerLoad(shardId, response.getStatus());
        }
        return super.parseRpcController(response);
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }

      @Override
      public RequestType getRequestType() {
        return RequestType.READ;
      }

      @Override
      protected Function<ServiceContractMsg.QueryResponse, RowSet> getRpcResponseParseFunction() {
        return function;
      }
    });
  }

  /**
   * Opens a transaction on one shard; like commitTransaction it uses the no-op throttle and
   * records no load, and the supplied function extracts the Long result from the
   * BeginTransactionResponse.
   */
  public CompletableFuture<Long> beginTransaction(
      final ServiceContractMsg.BeginTransactionRequest request,
      final int shardId,
      final String tableGroupName,
      String tableName,
      final Function<ServiceContractMsg.BeginTransactionResponse, Long> function) {
    // Typed on BeginTransactionResponse rather than NonQueryResponse, so both parseRpcController
    // and the parse function read that response type.
    return rpcCaller.asyncCallWithRetries(new StoreServerDMLRpcCallable<ServiceContractMsg.BeginTransactionResponse, Long>(storeName, tableGroupName, environment, NoopRequestThrottle.INSTANCE) {
      @Override
      protected void asyncCall(NiagaraSe.Se.Stub ssRpcService, EasyRPCController ctrl, RpcCallback<ServiceContractMsg.BeginTransactionResponse> rpcCallback) throws RpcException {
        ssRpcService.beginTransaction(ctrl, request, rpcCallback);
      }

      @Override
      protected Message getRequest() {
        return request;
      }

      @Override
      protected Status parseRpcController(ServiceContractMsg.BeginTransactionResponse response) {
        return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
      }

      @Override
      public int getShardId() {
        return shardId;
      }

      @Override
      public String getTableName() {
        return tableName;
      }
      @Override
      protected Function<ServiceContractMsg.BeginTransactionResponse, Long> getRpcResponseParseFunction() {
        return function;
      }
    });
  }
}
