package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnPathUtil;
import com.alibaba.blink.store.core.util.RangeSplitUtil;

import java.util.List;

import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.Lists;

/**
 * Configuration to control scanning.
 */
@InterfaceAudience.Public
public class ScanOptions {
    private PkCells startKey = null;
    /**
     * By default the start bound is inclusive and the stop bound exclusive, giving a half-open
     * range [start, stop).
     */
    private boolean startInclude = true;
    private boolean stopInclude = false;
    private PkCells stopKey = null;
    private int startShardValue = RangeSplitUtil.RANGE_START;
    private int stopShardValue = RangeSplitUtil.RANGE_END;
    /**
     * Stays KEY_RANGE unless a constructor is given a non-null type or setFilterType is called.
     */
    private FilterType filterType = FilterType.KEY_RANGE;
    private ScanIsolationLevel scanIsolationLevel = ScanIsolationLevel.READ_COMMITTED;

    private int batch = -1;
    private int byteSize = -1;
    /**
     * Appended to in place; an object made by the copy constructor holds this same list, so a
     * column added through either object shows up in both.
     */
    private List<String> columnProjection = Lists.newArrayList();
    /**
     * The default of -1 fails the copy constructor's check, so setCachePreFetchCount must be
     * called before options can be copied.
     */
    private int cachePreFetchCount = - 1;

    private PkCells scannerPk = null;
    private PkCells keyPrefix = null;

    /**
     * Prefix scan: no start or stop key, both bounds exclusive, a KEY_STARTS_WITH filter, and the
     * given prefix stored in keyPrefix.
     */
    public static ScanOptions newPrefixScanOptions(PkCells keyPrefix) {
        return new ScanOptions(null, false, null, false, FilterType.KEY_STARTS_WITH, keyPrefix);
    }

    public static ScanOptions newRangeScanOptions(PkCells start, boolean isStartInclude, PkCells stop, boolean isStopInclude) {
        return new ScanOptions(start, isStartInclude, stop, isStopInclude);
    }

    public ScanOptions(PkCells start, boolean isStartInclude, PkCells stop, boolean isStopInclude) {
        this(start, isStartInclude, stop, isStopInclude, null);
    }

    /**
     * A null filter type keeps the KEY_RANGE default.
     */
    public ScanOptions(PkCells start, boolean isStartInclude, PkCells stop, boolean isStopInclude, FilterType filterType) {
        this(start, isStartInclude, stop, isStopInclude, filterType, null);
    }

    /**
     * Only the keys, flags, filter type and prefix are set here; shard values, limits, isolation
     * and projection keep their field defaults.
     */
    public ScanOptions(PkCells start, boolean isStartInclude, PkCells stop, boolean isStopInclude, FilterType filterType,
                       PkCells keyPrefix) {
        startKey = start;
        stopKey = stop;
        startInclude = isStartInclude;
        stopInclude = isStopInclude;
        if (filterType != null) {
            this.filterType = filterType;
        }
        this.keyPrefix = keyPrefix;
    }

    public ScanOptions() {

    }

    /**
     * Copies keys, inclusion flags, shard values, filter type, sizes, isolation, projection, scanner
     * key and prefix. The projection list is shared, not copied.
     */
    public ScanOptions(ScanOptions scanOptions) {
        this.startKey = scanOptions.getStartKey();
        this.stopKey = scanOptions.getStopKey();
        this.startInclude = scanOptions.getStartInclude();
        this.stopInclude = scanOptions.getStopInclude();
        this.startShardValue = scanOptions.getStartShardValue();
        this.stopShardValue = scanOptions.getStopShardValue();
        this.filterType = scanOptions.getFilterType();
        this.batch = scanOptions.getBatch();
        this.byteSize = scanOptions.getByteSize();
        this.cachePreFetchCount = scanOptions.getCachePreFetchCount();
        // Checked after copying, so copying options that still hold the default -1 throws
        // IllegalArgumentException.
        Preconditions.checkArgument(cachePreFetchCount > 0, "cachePreFetchCount must be greater than 0");

        this.scanIsolationLevel = scanOptions.getIsolationLevel();
        this.columnProjection = scanOptions.getColumns();
        this.scannerPk = scanOptions.getScannerPk();
        this.keyPrefix = scanOptions.getKeyPrefix();
    }

    public PkCells getStartKey() {
        return startKey;
    }

    public void setStartKey(PkCells startKey) {
        // Unlike setStopKey and the constructors, this setter rejects null and throws a
        // NullPointerException.
        Preconditions.checkNotNull(startKey, "Input startKey is null");
        this.startKey = startKey;
    }

    /**
     * Also overwrites startInclude, which is otherwise set only by the constructors.
     */
    public void setStartShardValue(int shardValue, boolean startInclude) {
        this.startShardValue = shardValue;
        this.startInclude = startInclude;
    }

    public int getStartShardValue() {
        return startShardValue;
    }

    public void setStartShardValue(int shardValue) {
        this.startShardValue = shardValue;
    }

    public boolean getStartInclude() {
        return startInclude;
    }

    public PkCells getStopKey() {
        return stopKey;
    }

    public void setStopKey(PkCells stopKey) {
        this.stopKey = stopKey;
    }

    public PkCells getKeyPrefix() {
        return keyPrefix;
    }

    public boolean getStopInclude() {
        return stopInclude;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Stop-side counterpart of the two-argument setStartShardValue: sets both the stop shard value
     * and stopInclude.
     */
    public void stopShardValue(int shardValue, boolean stopInclude) {
        this.stopShardValue = shardValue;
        this.stopInclude = stopInclude;
    }

    public int getStopShardValue() {
        return stopShardValue;
    }

    public void setStopShardValue(int shardValue) {
        this.stopShardValue = shardValue;
    }

    public ScanOptions addColumn(String column) {
        Preconditions.checkArgument(ColumnPathUtil.testNestedTableNameAndColumn(column), "Do not support NestedTable");
        this.columnProjection.add(column);
        return this;
    }

    public ScanOptions addColumns(List<String> columns) {
        // Every column is checked before any is added, so one rejected name leaves the projection
        // unchanged.
        for (String column : columns) {
            Preconditions.checkArgument(ColumnPathUtil.testNestedTableNameAndColumn(column), "Do not support NestedTable");
        }
        this.columnProjection.addAll(columns);
        return this;
    }

    public List<String> getColumns() {
        return this.columnProjection;
    }

    /**
     * @return byteSize
     *   The byte size limit of one batch. Default: -1 (disabled).
     */
    public int getByteSize() {
        return this.byteSize;
    }

    /**
     * Returns this so calls can be chained, as setBatch, addColumn and setIsolationLevel also do.
     */
    public ScanOptions setByteSize(int byteSize) {
        this.byteSize = byteSize;
        return this;
    }

    /**
     * @return batch
     *   The maximal number of result rows to return in one batch. Default: -1 (disabled).
     *
     */
    public int getBatch() {
        return this.batch;
    }

    public ScanOptions setBatch(int batch) {
        this.batch = batch;
        return this;
    }

    public int getCachePreFetchCount() {
        return cachePreFetchCount;
    }

    public void setCachePreFetchCount(int cachePreFetchCount) {
        // Order matters: setBatch(100) followed by setCachePreFetchCount(2) succeeds, while the
        // reverse order throws because batch is still -1.
        Preconditions.checkArgument(batch > 0, "please set batch first");
        Preconditions.checkArgument(cachePreFetchCount > 0, "cachePreFetchCount must be greater than 0");
        this.cachePreFetchCount = cachePreFetchCount;
    }

    public ScanIsolationLevel getIsolationLevel() {
        return scanIsolationLevel;
    }

    public ScanOptions setIsolationLevel(ScanIsolationLevel scanIsolationLevel) {
        // SNAPSHOT exists in the enum but is rejected here with an IllegalArgumentException.
        Preconditions.checkArgument(scanIsolationLevel == ScanIsolationLevel.READ_COMMITTED, "Only Support READ_COMMITTED");
        this.scanIsolationLevel = scanIsolationLevel;
        return this;
    }

    public void setScannerPk(PkCells scannerPk) {
        this.scannerPk = scannerPk;

    }

    public PkCells getScannerPk() {
        return this.scannerPk;
    }


    public void setKeyPrefix(PkCells keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    @InterfaceAudience.Public
    public enum FilterType {
        /**
         * Value is used to filter rowKey.
         */
        KEY_RANGE,
        /**
         * Value is used to filter rowKey prefix.
         */
        KEY_STARTS_WITH,
    }
}
