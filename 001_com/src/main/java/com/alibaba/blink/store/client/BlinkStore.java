/*
 * Opens a named store and sends its metadata requests. get resolves the cluster Environment for a
 * configuration through EnvironmentCache and wraps it in an SMProxyService for the store. Each
 * table-group and table method then sends one request through that service, either waiting for the
 * reply or returning a CompletableFuture. Each instance increments the environment's count when
 * built and decrements it on close, so every instance needs closing.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.rpc.ClusterEnvironment;
import com.alibaba.blink.store.client.rpc.ClusterEnvironmentKey;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.client.rpc.request.DropTableGroupRequest;
import com.alibaba.blink.store.client.rpc.request.GetTableGroupRequest;
import com.alibaba.blink.store.client.rpc.request.GetTableSchemaRequest;
import com.alibaba.blink.store.client.rpc.request.ListTableGroupRequest;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.EnvironmentCache;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@InterfaceAudience.Public
public class BlinkStore implements Closeable {
  private static Logger LOG = LoggerFactory.getLogger(FrontendClient.class);

  private String storeName;
  private StoreOptions storeOptions;
  private SMProxyService smProxyService;
  private Environment environment;

  /**
   * Private, so instances come from get; takes the environment from the proxy service and
   * increments its count.
   */
  private BlinkStore(String storeName, StoreOptions storeOptions, SMProxyService smProxyService) {
    this.storeName = storeName;
    this.smProxyService = smProxyService;
    this.storeOptions = storeOptions;
    this.environment = smProxyService.getEnvironment();
    environment.incrCount();
  }

  /**
   * Obtained through EnvironmentCache with the cluster key and environment classes, so stores
   * opened with the same configuration go through the same cache lookup.
   */
  private static Environment getEnvironment(Configuration conf) throws IOException {
    return EnvironmentCache.getEnvironment(conf, ClusterEnvironmentKey.class,
        ClusterEnvironment.class);
  }

  /**
   * Always throws UnsupportedOperationException; stores are opened with get.
   */
  public static BlinkStore create(Configuration config, StoreOptions option)
      throws RpcException, IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * The StoreOptions built here carry only the store name.
   */
  public static BlinkStore get(Configuration config, String storeName)
      throws RpcException, IOException {
    Environment environment = BlinkStore.getEnvironment(config);
    SMProxyService smProxyService = new SMProxyService(environment, storeName);
    StoreOptions storeOptions = new StoreOptions.Builder()
        .withStoreName(storeName).build();
    return new BlinkStore(storeName, storeOptions, smProxyService);
  }

  public String getStoreName() {
    return storeName;
  }

  /**
   * Sends the drop and waits for it, discarding any reply.
   */
  public void dropTableGroup(String tableGroupName) throws RpcException {
    (new DropTableGroupRequest(smProxyService, tableGroupName)).handle();
  }

  public TableGroup getTableGroup(String tableGroupName) throws RpcException {
    return (new GetTableGroupRequest(smProxyService, tableGroupName)).handle();
  }

  public CompletableFuture<TableGroup> asyncGetTableGroup(String tableGroupName)
      throws RpcException {
    return new GetTableGroupRequest(smProxyService, tableGroupName).asyncHandle();
  }

  public List<String> listTableGroup(String pattern) throws RpcException {
    return new ListTableGroupRequest(smProxyService, pattern).handle();
  }

  public CompletableFuture<List<String>> asyncListTableGroup(String pattern)
      throws RpcException {
    return new ListTableGroupRequest(smProxyService, pattern).asyncHandle();
  }

  public Table getTable(String tableName) throws RpcException {
    return new GetTableSchemaRequest(smProxyService, tableName).handle();
  }

  /**
   * Unlike the other async methods here, this one declares no checked RpcException.
   */
  public CompletableFuture<Table> asyncGetTable(String tableName) {
    return new GetTableSchemaRequest(smProxyService, tableName).asyncHandle();
  }

  /**
   * Only releases this store's count on the shared environment; the proxy service is not closed
   * here.
   */
  @Override
  public void close() {
    environment.decrCount();
  }

}
