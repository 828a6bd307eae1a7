/*
 * The contract for mapping one key value of each supported type to an int shard value; merge
 * combines the values of several key columns.
 */
package com.alibaba.blink.store.client.fun;

import java.io.Serializable;

public interface ShardFunction extends Serializable {

    String NAME = "ShardFunction";

    int apply(boolean value);
    int apply(byte value);
    int apply(short value);
    int apply(int value);
    int apply(long value);
    int apply(String value);
    int apply(byte[] value);

    /**
     * XOR does not depend on order, so merge(5, 3) and merge(3, 5) both give 6, and two equal
     * values cancel to 0.
     */
    static int merge(int last, int now) {
        return last ^ now;
    }
}
