/*
 * Builds an HDFS dimension table source. The optional setters store values in the properties map
 * inherited from the base class, each under a fixed key, and return this so calls can be chained.
 * build() returns an anonymous ConnectorDimSource that hands back this builder through
 * getDimSourceBuilder and does not copy the settings. The source reports itself as neither async
 * nor temporal and returns null for its lookup functions, index list and stats. Its row type comes
 * from the schema, which must be set before getReturnType is called.
 */
package com.alibaba.blink.streaming.connectors.api.hdfs;

import com.alibaba.blink.streaming.connectors.api.DimSourceBuilderBase;
import com.alibaba.blink.streaming.connectors.api.Schema;

import java.util.Collection;
import java.util.Map;

import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.streaming.api.functions.async.AsyncFunction;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.AsyncConfig;
import org.apache.flink.table.sources.DimensionTableSource;
import org.apache.flink.table.sources.IndexKey;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.DimSourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.util.StringUtils;

public class HDFSDimSourceBuilder extends DimSourceBuilderBase<BaseRow> {

  /**
   * The schema goes into the inherited field, and the built source reads it each time
   * getReturnType runs. A later call therefore also changes the row type of sources built earlier.
   */
  HDFSDimSourceBuilder withSchema(Schema schema) {
    this.schema = schema;
    return this;
  }

  /**
   * Every optional setter goes through here. The value is stored as given, with no null or blank
   * check, and primitive arguments are boxed.
   */
  HDFSDimSourceBuilder setProperty(String key, Object value) {
    properties.put(key, value);
    return this;
  }

  public HDFSDimSourceBuilder optionalFieldDelimiter(String fieldDelimiter) {
    return setProperty("fieldDelimiter", fieldDelimiter);
  }

  public HDFSDimSourceBuilder optionalCacheTTLMs(long cacheTTLMs) {
    return setProperty("cacheTTLMs", cacheTTLMs);
  }

  public HDFSDimSourceBuilder optionalCacheLoadMaxAttempt(int cacheLoadMaxAttempt) {
    return setProperty("cacheLoadMaxAttempt", cacheLoadMaxAttempt);
  }

  public HDFSDimSourceBuilder optionalCacheLoadMaxSleepMs(int cacheLoadMaxSleepMs) {
    return setProperty("cacheLoadMaxSleepMs", cacheLoadMaxSleepMs);
  }

  public HDFSDimSourceBuilder optionalCacheReloadTimeBlackList(String cacheReloadTimeBlackList) {
    return setProperty("cacheReloadTimeBlackList", cacheReloadTimeBlackList);
  }

  public HDFSDimSourceBuilder optionalCacheReloadSignal(String cacheReloadSignal) {
    return setProperty("cacheReloadSignal", cacheReloadSignal);
  }

  public HDFSDimSourceBuilder optionalCacheReloadZkQuorum(String cacheReloadZkQuorum) {
    return setProperty("cacheReloadZkQuorum", cacheReloadZkQuorum);
  }

  public HDFSDimSourceBuilder optionalCacheReloadZkPath(String cacheReloadZkPath) {
    return setProperty("cacheReloadZkPath", cacheReloadZkPath);
  }

  /**
   * Entries are stored under their own keys, so a key such as "charset" lands in the same map as
   * the named setters. Values that are null, empty or only whitespace are skipped, so {"a": " "}
   * adds nothing. A null map is ignored.
   */
  public HDFSDimSourceBuilder optionalHdfsParams(Map<String, String> hdfsParams) {
    if (hdfsParams != null) {
      for (Map.Entry<String, String> entry : hdfsParams.entrySet()) {
        if (!StringUtils.isNullOrWhitespaceOnly(entry.getValue())) {
          setProperty(entry.getKey(), entry.getValue());
        }
      }
    }
    return this;
  }

  public HDFSDimSourceBuilder optionalRowCheck(String rowCheck) {
    return setProperty("rowCheck", rowCheck);
  }

  public HDFSDimSourceBuilder optionalCharset(String charset) {
    return setProperty("charset", charset);
  }

  @Override
  public String getType() {
    return "hdfs";
  }

  @Override
  public DimensionTableSource<BaseRow> build() {
    // The anonymous class keeps a reference to the outer builder. Any later setter calls on the
    // builder are therefore visible through the built source.
    return new ConnectorDimSource<BaseRow>() {
      @Override
      public DimSourceBuilder getDimSourceBuilder() {
        return HDFSDimSourceBuilder.this;
      }

      @Override
      public boolean isAsync() {
        return false;
      }

      @Override
      public boolean isTemporal() {
        return false;
      }

      @Override
      public AsyncConfig getAsyncConfig() {
        return null;
      }

      @Override
      public AsyncFunction<BaseRow, BaseRow> getAsyncLookupFunction(IndexKey indexKey) {
        return null;
      }

      @Override
      public Collection<IndexKey> getIndexes() {
        return null;
      }

      @Override
      public FlatMapFunction<BaseRow, BaseRow> getLookupFunction(IndexKey indexKey) {
        return null;
      }

      @Override
      public DataType getReturnType() {
        // A null schema throws NullPointerException here.
        return DataTypes.createRowType(schema.getFieldTypes(), schema.getFieldNames());
      }

      @Override
      public String explainSource() {
        return "hdfs";
      }

      @Override
      public TableStats getTableStats() {
        return null;
      }

    };
  }
}
