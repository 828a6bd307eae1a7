/*
 * Resolves shard locations for a store by keeping one TableShardLocator per table-group name and
 * forwarding every lookup and refresh to it. Each locator is built on first use of its group name
 * from the shared store name, SM proxy service, timer and configuration, and is kept in a
 * concurrent map so threads resolving the same group share one instance. Closing drops and closes
 * every locator, then shuts down both executors.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.ErrorCallback;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.ShardAssignLocator;
import com.alibaba.blink.store.core.util.Timer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import shaded.store.client.com.google.common.collect.Maps;
import shaded.store.client.com.google.common.util.concurrent.ThreadFactoryBuilder;

@InterfaceAudience.Internal
public class ShardLocator extends ShardAssignLocator {
  private final String storeName;
  private final Configuration conf;
  private final SMProxyService smProxyService;
  /**
   * Keyed by table-group name; entries are added only by getTableShardLocator and removed only
   * during close.
   */
  private final Map<String, TableShardLocator> tableShardLocators = Maps.newConcurrentMap();
  private Timer timer;
  private ExecutorService locationExec;
  private ExecutorService lsCacheServerListExec;

  /**
   * Package-private; the caller supplies locationExec, which close later shuts down, while the
   * single-thread server-list pool is created here and owned by this locator.
   */
  ShardLocator(String storeName,
               ExecutorService locationExec,
               SMProxyService smProxyService,
               Timer timer,
               Configuration conf) {
    this.storeName = storeName;
    this.conf = conf;
    this.locationExec = locationExec;
    this.lsCacheServerListExec = createThreadPool(
        "blink-store-client-ls-cache-server-list-exec-pool-%d",
        1);
    this.smProxyService = smProxyService;
    this.timer = timer;
  }

  /**
   * Threads are daemons, so a pool left open does not keep the JVM alive; %d in the name format is
   * filled with a per-thread counter.
   */
  private ExecutorService createThreadPool(String poolName, int poolSize) {
    return Executors.newFixedThreadPool(
        poolSize,
        new ThreadFactoryBuilder().setNameFormat(poolName).setDaemon(true).build());
  }

  /**
   * Like the other lookups this creates the group's locator on first use; it does not load the
   * shard layout, so a table group never resolved before fails with RpcException here.
   */
  @Override
  public ShardLocation locateShard(String tableGroupName, int shardValue) throws RpcException {
    return getTableShardLocator(tableGroupName).locateShard(shardValue);
  }

  @Override
  public List<ShardLocation> getShardsAndRefreshIfEmpty(String tableGroupName) throws RpcException {
    return getTableShardLocator(tableGroupName).getShardsAndRefreshIfEmpty();
  }

  @Override
  public ShardLocation getShard(String tableGroupName, int shardId) throws RpcException {
    return getTableShardLocator(tableGroupName).getShard(shardId);
  }

  @Override
  public ShardLocation locateShardAndRefreshIfEmpty(String tableGroupName, int shardValue) throws RpcException {
    return getTableShardLocator(tableGroupName).locateShardAndRefreshIfEmpty(shardValue);
  }

  @Override
  public ShardLocation getShardAndRefreshIfEmpty(String tableGroupName, long shardId) throws RpcException {
    return getTableShardLocator(tableGroupName).getShardAndRefreshIfEmpty(shardId);
  }

  @Override
  public CompletableFuture<List<ShardLocation>> asyncRefreshShardAssignInfo(String tableGroupName, ErrorCallback callback, boolean ignoreRetryFrequencyProtection) {
    return getTableShardLocator(tableGroupName).asyncRefreshShardAssignInfo(callback, ignoreRetryFrequencyProtection);
  }

  /**
   * Locators are closed before the executors are shut down; shutdownNow interrupts running tasks
   * and drops queued ones.
   */
  @Override
  public void close() {
    closeHandleOffCallbacks();
    lsCacheServerListExec.shutdownNow();
    locationExec.shutdownNow();
  }

  private TableShardLocator getTableShardLocator(String tableGroupName) {
    // computeIfAbsent on the concurrent map builds at most one locator per group even when several
    // threads look up a new group at once.
    return tableShardLocators.computeIfAbsent(tableGroupName,
        key -> new TableShardLocator(storeName, key, smProxyService, timer, conf));
  }

  private void closeHandleOffCallbacks() {
    // Each entry is removed before its locator is closed, so a lookup arriving meanwhile creates a
    // fresh locator rather than reusing the one being closed.
    Iterator<String> iter = tableShardLocators.keySet().iterator();
    while (iter.hasNext()) {
      TableShardLocator tableShardLocator = tableShardLocators.get(iter.next());
      iter.remove();
      tableShardLocator.close();
    }
  }
}
