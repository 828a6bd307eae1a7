package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * setIsolationLevel in ScanOptions accepts only READ_COMMITTED.
 */
@InterfaceAudience.Public
public enum ScanIsolationLevel {
    /**
     * Guarantee reading only committed data.
     */
    READ_COMMITTED,

    /**
     * A read-only transaction will see only data that was committed before the transaction began.
     */
    SNAPSHOT
}
