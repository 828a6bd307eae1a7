/*
 * A Flink table source for a Hologres table that offers both point lookups by primary key and a
 * scan over the table's shards. Callers configure it through the chained with* setters, which
 * write plain fields that the lookup and scan factories read later. Lookups go through
 * HologresLookupFunction or HologresAsyncLookupFunction. Scans go through getSourceFunction, which
 * fetches the shard locations once, caches them in shardLocationList and hands them to a
 * HologresScanSourceBase. getBoundedStream wraps that function in a named DataStream with the
 * configured parallelism and resources. projectFields returns a new instance that carries the same
 * settings but narrows the columns.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.source.lookup.HologresAsyncLookupFunction;
import com.alibaba.blink.connectors.hologres.table.source.lookup.HologresLookupFunction;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.streaming.connectors.common.AsyncLookupFunctionWrapper;
import com.alibaba.blink.streaming.connectors.common.LookupFunctionWrapper;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.alibaba.blink.streaming.connectors.common.source.UnsupportedSourceReqeustTypeException;
import com.alibaba.blink.table.cache.CacheStrategy;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.common.functions.InvalidTypesException;
import org.apache.flink.api.common.operators.ResourceSpec;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.api.java.typeutils.TypeExtractor;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSource;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.functions.AsyncTableFunction;
import org.apache.flink.table.connector.DefinedDistribution;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.LookupConfig;
import org.apache.flink.table.sources.LookupableTableSource;
import org.apache.flink.table.sources.ProjectableTableSource;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresTableSource extends SourceFunctionTableSource<BaseRow> implements LookupableTableSource<BaseRow>, ProjectableTableSource, DefinedDistribution {

    private static final Logger LOG = LoggerFactory.getLogger(HologresTableSource.class);
    private final BaseRowTypeInfo rowTypeInfo;
    private final String sqlTableName;
    private final HologresConnectionParam param;
    private final RichTableSchema richSchema;
    /**
     * null means partitioning is off; enablePartition stores an empty string, which
     * getPartitionFields then returns as a one-element array.
     */
    private String partitionedField;
    private boolean shuffleEmptyKey;
    private LookupConfig lookupConfig;
    private CacheStrategy cacheStrategy;
    private boolean batchMode;
    /**
     * Filled on the first getSourceFunction call and reused afterwards; it is fetched again only
     * while null or empty.
     */
    private List<ShardLocation> shardLocationList;
    private PkCells startRow;
    private PkCells stopRow;
    private PkCells keyPrefix;
    private int parallelism;
    private int[] selectFields = null;

    public HologresTableSource(String sqlTableName, HologresConnectionParam param, RichTableSchema schema) {
        this(sqlTableName, param, schema, null);
    }

    /**
     * selectFields picks the columns the scan gets; null for every column.
     */
    public HologresTableSource(String sqlTableName, HologresConnectionParam param, RichTableSchema schema, int[] selectFields) {
        this.selectFields = selectFields;
        this.sqlTableName = sqlTableName;
        this.param = param;
        richSchema = schema;
        // Built from the full schema result type, not the projected one, and passed unchanged to
        // both lookup functions.
        rowTypeInfo = TypeConverters.toBaseRowTypeInfo(schema.getResultType());
    }

    /**
     * Each setter stores one value and returns this, so calls can be chained as in projectFields.
     */
    public HologresTableSource withLookupConfig(LookupConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
        return this;
    }

    public HologresTableSource withCacheStrategy(CacheStrategy cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

    public HologresTableSource withStartRow(PkCells startRow) {
        this.startRow = startRow;
        return this;
    }

    public HologresTableSource withStopRow(PkCells stopRow) {
        this.stopRow = stopRow;
        return this;
    }

    public HologresTableSource withKeyPrefix(PkCells keyPrefix) {
        this.keyPrefix = keyPrefix;
        return this;
    }

    public HologresTableSource withParallelism(int parallelism) {
        this.parallelism = parallelism;
        return this;
    }

    public HologresTableSource withBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        return this;
    }

    @Override
    public void enablePartition() {
        this.partitionedField = "";
    }

    public void setShuffleEmptyKey(boolean shuffleEmptyKey) {
        this.shuffleEmptyKey = shuffleEmptyKey;
    }

    @Override
    public String[] getPartitionFields() {
        if (partitionedField == null) {
            return null;
        } else {
            return new String[]{this.partitionedField};
        }
    }

    @Override
    public boolean shuffleEmptyKey() {
        return shuffleEmptyKey;
    }

    @Override
    public TableStats getTableStats() {
        // null, so no statistics are offered to the planner.
        return null;
    }

    @Override
    public TableFunction<BaseRow> getLookupFunction(int[] lookupKeys) {
        // The lookup key is always the schema's primary-key index; the lookupKeys argument is not
        // read.
        return new LookupFunctionWrapper(new HologresLookupFunction(sqlTableName, rowTypeInfo, new RichTableSchema.UniqueIndex(richSchema.getPrimaryKeys()).toIndexKey(richSchema), param, cacheStrategy));
    }

    @Override
    public AsyncTableFunction<BaseRow> getAsyncLookupFunction(int[] lookupKeys) {
        return new AsyncLookupFunctionWrapper(new HologresAsyncLookupFunction(sqlTableName, rowTypeInfo, new RichTableSchema.UniqueIndex(richSchema.getPrimaryKeys()).toIndexKey(richSchema), param, cacheStrategy));
    }

    @Override
    public LookupConfig getLookupConfig() {
        // Needs withCacheStrategy to have been called. With an all-cache strategy, async is
        // switched off on the shared lookupConfig object itself, so the change persists for later
        // callers.
        if (this.cacheStrategy.isAllCache()) {
            lookupConfig.setAsyncEnabled(false);
        }

        return lookupConfig;
    }

    @Override
    public TableSchema getTableSchema() {
        return SourceUtils.toTableSchema(richSchema);
    }

    @Override
    public DataType getReturnType() {
        // Narrows the produced type to selectFields; when it is null, every column is produced.
        return SourceUtils.toDataType(richSchema, selectFields);
    }

    @Override
    public SourceFunction<BaseRow> getSourceFunction() throws UnsupportedSourceReqeustTypeException {

        // Fetches the shard locations once and caches them for later calls. An IOException is
        // logged and rethrown unchecked, which fails plan creation.
        if (shardLocationList == null || shardLocationList.size() == 0) {
            try {
                shardLocationList = HologresUtils.getShardLocations(param);
            } catch (IOException e) {
                LOG.error("Get ShardLocations failed");
                throw new RuntimeException(e);
            }
        }
        if (batchMode) {
            LOG.info("In batch mode, shuffle partitionList");
            // Shuffles the cached list in place, so each batch-mode call reorders it again and the
            // scan source receives whatever order results.
            Collections.shuffle(shardLocationList);
        }

        return new HologresScanSourceBase(richSchema, param, startRow, stopRow, keyPrefix, shardLocationList, batchMode, selectFields);
    }

    @Override
    public DataStream<BaseRow> getBoundedStream(StreamExecutionEnvironment execEnv) {

        SourceFunction<BaseRow> sourceFunction = getSourceFunction();

        // The produced type comes from the function itself when it can report one; otherwise it is
        // extracted from type parameter 0 of SourceFunction.
        TypeInformation typeInfo = null;
        if (sourceFunction instanceof ResultTypeQueryable) {
            typeInfo = ((ResultTypeQueryable) sourceFunction).getProducedType();
        } else {
            try {
                typeInfo = TypeExtractor.createTypeInfo(SourceFunction.class, sourceFunction.getClass(), 0, null, null);
            } catch (InvalidTypesException e) {
                throw new RuntimeException("Fail to get type information of source function", e);
            }
        }

        // The operator name is the source's explain string followed by "-Batch".
        DataStreamSource boundedStreamSource = execEnv.addSource(
                sourceFunction, String.format("%s-%s", this.explainSource(), "Batch"), typeInfo);
        if (sourceFunction instanceof AbstractParallelSource) {
            AbstractParallelSource parallelSource = (AbstractParallelSource) sourceFunction;
            // For an AbstractParallelSource, parallel reading is turned off before the stream is
            // returned.
            parallelSource.disableParallelRead();
        }
        // A parallelism of 0, the field default, keeps the environment's setting. A positive value
        // also pins max parallelism to the same number, so rescaling cannot exceed it.
        if (parallelism > 0) {
            LOG.info("Batch task set parallelism = " + parallelism);
            boundedStreamSource.setParallelism(parallelism);
            boundedStreamSource.getTransformation().setMaxParallelism(parallelism);
        }
        ResourceSpec resource = this.getResource();
        if (resource != null) {
            // The same spec is used as both the minimum and the preferred resources.
            boundedStreamSource.getTransformation().setResources(resource, resource);
        }

        return boundedStreamSource;
    }

    @Override
    public TableSource projectFields(int[] fields) {
        // The projected copy keeps the lookup, scan, parallelism and partition settings.
        HologresTableSource projected = new HologresTableSource(this.sqlTableName, this.param, this.richSchema, fields)
                .withLookupConfig(lookupConfig).withCacheStrategy(cacheStrategy).withStartRow(startRow)
                .withStopRow(stopRow).withKeyPrefix(keyPrefix).withParallelism(parallelism).withBatchMode(batchMode);
        // Copied directly because there is no with-setter for it; this keeps both the null (off)
        // state and the empty-string (on) state.
        projected.partitionedField = partitionedField;
        projected.setShuffleEmptyKey(shuffleEmptyKey);
        return projected;
    }
}
