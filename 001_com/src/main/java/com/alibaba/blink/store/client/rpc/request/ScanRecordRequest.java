/*
 * Fetches one batch of a key-ordered scan on a single shard. The scan is described by a Scanner
 * message, which is either supplied by the caller and used as is, or built by buildScanner from a
 * start key, ScanOptions and QueryOptions. asyncHandle wraps the scanner with the table's versions
 * and ids into a ScanRecordRequest. It turns the response into a RowSet whose column names are
 * resolved from column ids, or into null when no rows come back.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.ScanOptions;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.ColumnObject;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.concurrent.CompletableFuture;

import shaded.store.client.com.google.common.base.Function;
import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.ImmutableList;
import shaded.store.client.com.google.common.collect.Lists;

@InterfaceAudience.Internal
public class ScanRecordRequest extends AsyncRequest<RowSet> {

  private Table table;
  private SSProxyService ssProxyService;
  private ServiceContractMsg.Scanner scanner;
  private int shardId;

  public ScanRecordRequest(
      Table table,
      SSProxyService ssProxyService,
      PkCells startKey,
      ScanOptions scanOptions,
      QueryOptions queryOptions,
      int shardID,
      ServiceContractMsg.Scanner scanner) {
    this.table = table;
    this.ssProxyService = ssProxyService;
    // queryOptions is checked even when a scanner is supplied, although only buildScanner reads
    // it.
    Preconditions.checkNotNull(queryOptions, "queryOptions should not be null");
    this.shardId = shardID;
    // A non-null scanner takes precedence; startKey, scanOptions and queryOptions are then not
    // used to build one.
    if (null == scanner) {
      this.scanner = buildScanner(table, startKey, scanOptions, queryOptions);
    } else {
      this.scanner = scanner;
    }
  }

  public static ServiceContractMsg.Scanner buildScanner(
      Table table,
      PkCells startKey,
      ScanOptions scanOptions,
      QueryOptions queryOptions) {
    // No all-columns default is applied here, unlike MultiGetRequest: the projection list from
    // queryOptions is used directly. An unknown column name throws IllegalArgumentException while
    // the builder copies the lazy list.
    ServiceContractMsg.Scanner.Builder builder =
        ServiceContractMsg.Scanner.newBuilder()
            .setQueryOptions(ServiceContractMsg.QueryOptions.newBuilder()
                .addAllColumnProjections(Lists.transform(queryOptions.getColumnProjection(),
                    input -> {
                      ColumnObject columnObject = table.getColumnObject(input);
                      if (columnObject == null) {
                        throw new IllegalArgumentException("unknown column "
                            + input + " in table " + table.getTableName());
                      }
                      return columnObject.getColumn();
                    }))
                .setBatchSize(queryOptions.getBatchSize())
                .build())
            .setIsStartKeyInclusive(scanOptions.getStartInclude());
    if (null != startKey) {
      builder.setStartKey(ServiceContractMsg.Row.newBuilder()
          .addAllColumns(startKey.getColumns())
          .addAllData(startKey.getCells())
          .build());
    }
    // The key bound is chosen in order: a stop key wins over a key prefix, and the filter type
    // matters only when a stop key exists. A stop key with KEY_STARTS_WITH becomes a prefix
    // filter, and its inclusivity is not sent. Any other stop key becomes the range end key, with
    // getStopInclude. A prefix alone gives a starts-with filter, and neither gives an empty range
    // filter with no end key.
    if (null != scanOptions.getStopKey()) {
      ServiceContractMsg.Row endKey = ServiceContractMsg.Row.newBuilder()
          .addAllColumns(scanOptions.getStopKey().getColumns())
          .addAllData(scanOptions.getStopKey().getCells())
          .build();
      if (scanOptions.getFilterType() == ScanOptions.FilterType.KEY_STARTS_WITH) {
        builder.setStartsWith(
            ServiceContractMsg.KeyStartsWithFilter.newBuilder()
                .setKey(endKey));
      } else {
        builder.setRange(ServiceContractMsg.KeyRangeFilter.newBuilder()
            .setEndKey(endKey)
            .setIsEndKeyInclusive(scanOptions.getStopInclude())
            .build());
      }
    } else if (null != scanOptions.getKeyPrefix()) {
      ServiceContractMsg.Row keyPrefix = ServiceContractMsg.Row.newBuilder()
          .addAllColumns(scanOptions.getKeyPrefix().getColumns())
          .addAllData(scanOptions.getKeyPrefix().getCells())
          .build();
      builder.setStartsWith(ServiceContractMsg.KeyStartsWithFilter.newBuilder()
          .setKey(keyPrefix));
      // If start_key is null, start key could be set as key_prefix
      if (scanOptions.getStartKey() == null) {
        // The check above reads the start key held by scanOptions, not the startKey argument. So
        // when scanOptions has none, the prefix replaces any startKey set earlier: startKey k with
        // prefix p gives start key p.
        builder.setStartKey(keyPrefix);
      }
    } else {
      builder.setRange(ServiceContractMsg.KeyRangeFilter.newBuilder()
          .build());
    }
    return builder.build();
  }

  @Override
  public CompletableFuture<RowSet> asyncHandle() {
    // An empty row set maps to null, not to an empty RowSet. Otherwise each column id in the
    // response is mapped to a name through the table's column-object cache, and the names are
    // copied into an immutable list.
    return ssProxyService.scanRecord(
        table,
        ServiceContractMsg.ScanRecordRequest.newBuilder()
            .setTableGroupVersion(table.getLatestTgVersion())
            .setTableVersion(table.getTableVersion())
            .setTable(ServiceContractMsg.Table.newBuilder()
                .setTableGroupId(table.getSchema().getTableGroupId())
                .setTableId(table.getSchema().getTableId())
                .setShardId(shardId)
                .build())
            .setScanner(scanner)
            .build(),
        shardId,
        table.getTableName(),
        table.getTableGroupName(),
        queryResponse ->
            queryResponse.getRowSet().getRowsCount() > 0 ?
                new RowSet(queryResponse.getRowSet(),
                    ImmutableList.copyOf(Lists.transform(
                        queryResponse.getRowSet().getColumnsList(),
                        new Function<ServiceContractMsg.Column, String>() {
                          @Override
                          public String apply(ServiceContractMsg.Column input) {
                            return table.getColumnObjectCache().getColumnName(
                                input.getColumnId());
                          }
                        }))) : null);
  }
}
