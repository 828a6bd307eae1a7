/*
 * Groups bulk upserts into one transaction per calling thread. The first load, asyncLoad or
 * getTransaction on a thread stores a thread-local pair: a random transaction id and a concurrent
 * set of shard ids. Every later request on that thread reuses the pair, and flush commits it
 * through CommitTransactionRequest and then drops it. The same set goes to each BatchUpsertRequest
 * and then to the commit, so loads and their flush must run on the same thread.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.BatchAffected;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.request.BatchUpsertRequest;
import com.alibaba.blink.store.client.rpc.request.CommitTransactionRequest;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Sets;

@InterfaceAudience.Internal
public class BulkLoader {

    private final ThreadLocal<Pair<Long, Set<Integer>>> local = new ThreadLocal<>();

    private SSProxyService ssProxyService;

    public BulkLoader(SSProxyService ssProxyService) {
        this.ssProxyService = ssProxyService;
    }

    public BatchAffected<List<Cell>> load(Table table, RowSet rowSet) throws RpcException {

        if (local.get() == null) {
            // The pair is created lazily, so a thread that never loads holds no transaction.
            local.set(new Pair<>(UUID.randomUUID().getLeastSignificantBits(), Sets.newConcurrentHashSet()));
        }

        long transactionId = local.get().getLeft();
        Set<Integer> shardIdsToFlush = local.get().getRight();

        return new BatchUpsertRequest(table, ssProxyService, rowSet, transactionId, shardIdsToFlush).handle();
    }

    public CompletableFuture<BatchAffected<List<Cell>>> asyncLoad(Table table, RowSet rowSet) {

        // The thread-local is read on the calling thread, so the transaction belongs to the caller
        // and not to whichever thread completes the future.
        if (local.get() == null) {
            local.set(new Pair<>(UUID.randomUUID().getLeastSignificantBits(), Sets.newConcurrentHashSet()));
        }

        long transactionId = local.get().getLeft();
        Set<Integer> shardIdsToFlush = local.get().getRight();

        return new BatchUpsertRequest(table, ssProxyService, rowSet, transactionId, shardIdsToFlush).asyncHandle();
    }

    /**
     * This thread's transaction id and touched shards, opened as the first load does; writes with the
     * WAL disabled join it and flush commits it.
     */
    public Pair<Long, Set<Integer>> getTransaction() {
        if (local.get() == null) {
            local.set(new Pair<>(UUID.randomUUID().getLeastSignificantBits(), Sets.newConcurrentHashSet()));
        }
        return local.get();
    }

    public BatchAffected<Integer> flush(Table table) throws RpcException {

        if (local.get() == null) {
            // With no open transaction there is nothing to commit, so an empty result with count 0
            // is returned and no request is sent.
            return new BatchAffected<>(0, Lists.newArrayList());
        }

        long transactionId = local.get().getLeft();
        Set<Integer> shardIdsToFlush = local.get().getRight();

        BatchAffected<Integer> result = new CommitTransactionRequest(table, ssProxyService, shardIdsToFlush, transactionId).handle();
        // Clearing and removing happen only after the commit returns. If handle throws, the thread
        // keeps its id and shard set, and the next flush commits the same transaction.
        shardIdsToFlush.clear();
        local.remove();
        return result;
    }
}
