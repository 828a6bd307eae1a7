/*
 * Adds a string rule to the Murmur3 hashing. Null or empty strings get a random value in [0,
 * RangeSplitUtil.RANGE_END). Other strings are hashed through the decimal text of their String
 * hashCode. The parent's numeric and boolean overloads call apply(String), so they pass through
 * this override too, but byte arrays do not.
 */
package com.alibaba.blink.store.client.fun;

import com.alibaba.blink.store.core.util.RangeSplitUtil;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import shaded.store.client.com.google.common.base.Strings;

public class WithNullHashShardFunction extends HashShardFunction {

    /**
     * Shard function type name.
     */
    public static String NAME = "HASH_WITH_NULL";

    /**
     * Shard function instance.
     */
    public static WithNullHashShardFunction INSTANCE = new WithNullHashShardFunction();

    private Random r = ThreadLocalRandom.current();

    @Override
    public int apply(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return ThreadLocalRandom.current().nextInt(RangeSplitUtil.RANGE_END);
        }
        // Strings with equal hashCode land on the same value; "Aa" and "BB", for example, hash
        // alike.
        return super.apply(String.valueOf(value.hashCode()));
    }
}
