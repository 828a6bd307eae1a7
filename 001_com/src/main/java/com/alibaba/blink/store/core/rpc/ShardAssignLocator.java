/*
 * Looks up shard locations within a table group, by shard id or by actor unique id, with variants
 * that refresh assignment info when nothing is cached. Subclasses implement the lookups and the
 * three-argument async refresh; the other refresh methods funnel into it. Instances must be
 * closed.
 */
package com.alibaba.blink.store.core.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ShardLocation;

import java.io.Closeable;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public abstract class ShardAssignLocator implements Closeable {
    public abstract ShardLocation locateShard(String tableGroupName, int shardId) throws RpcException;
    public abstract List<ShardLocation> getShardsAndRefreshIfEmpty(String tableGroup) throws RpcException;
    public abstract ShardLocation getShard(String tableGroup, int shardId) throws RpcException;
    public abstract ShardLocation locateShardAndRefreshIfEmpty(String tableGroupName, int shardId) throws RpcException;
    public abstract ShardLocation getShardAndRefreshIfEmpty(String tableGroup, long actorUniqueId) throws RpcException;
    public List<ShardLocation> refreshShardAssignInfo(String tableGroupName) throws RpcException {
        // Blocks on the async refresh through AsyncUtils.parseFuture, passing no error callback.
        return AsyncUtils.parseFuture(
            asyncRefreshShardAssignInfo(tableGroupName, null));
    }
    public CompletableFuture<List<ShardLocation>> asyncRefreshShardAssignInfo(
            String tableGroupName,
            ErrorCallback errorCallback) {
        // Defaults forceFetch to false.
        return asyncRefreshShardAssignInfo(tableGroupName, errorCallback, false);
    }
    public abstract CompletableFuture<List<ShardLocation>> asyncRefreshShardAssignInfo(
            String tableGroupName,
            ErrorCallback errorCallback,
        boolean forceFetch);
}
