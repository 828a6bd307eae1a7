/*
 * Holds the settings for a query: the list of columns to project, kept as the caller's list
 * reference, and a batch size that falls back to 1000 when the one-argument constructor is used
 * and can be changed later through the setter.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.List;

/**
 * Options for Query.
 */
@InterfaceAudience.Internal
public class QueryOptions {

    private static final int DEFAULT_BATCH_SIZE = 1000;

    private List<String> columnProjection;

    private int batchSize;

    public QueryOptions(List<String> columnProjection) {
        this.columnProjection = columnProjection;
        this.batchSize = DEFAULT_BATCH_SIZE;
    }

    public QueryOptions(List<String> columnProjection, int batchSize) {
        this.columnProjection = columnProjection;
        this.batchSize = batchSize;
    }

    public List<String> getColumnProjection() {
        return columnProjection;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
}
