/*
 * Turns integer keys into a value in [0, RangeSplitUtil.RANGE_END) by taking the absolute
 * remainder of the key. Digit strings are parsed as a long first. Other strings, and digit strings
 * too long for a long, use their String hash with the sign bit cleared. Byte arrays must hold a
 * decimal long, and booleans are rejected.
 */
package com.alibaba.blink.store.client.fun;

import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.blink.store.core.util.StringUtils;

public class SearchHashShardFunction implements ShardFunction {

    /**
     * Shard function type name.
     */
    public static final String NAME = "SEARCH_HASH";

    /**
     * Shard function instance.
     */
    public static SearchHashShardFunction INSTANCE = new SearchHashShardFunction();

    @Override
    public int apply(boolean value) {
        throw new UnsupportedOperationException("boolean in SearchHashShardFunction is not supported");
    }

    @Override
    public int apply(byte value) {
        return eval(value);
    }

    @Override
    public int apply(short value) {
        return eval(value);
    }

    @Override
    public int apply(int value) {
        return eval(value);
    }

    @Override
    public int apply(long value) {
        return eval(value);
    }

    @Override
    public int apply(String id) {
        long value;
        if (StringUtils.isNumeric(id)) {
            try {
                value = Long.parseLong(id);
            } catch (NumberFormatException e) {
                // A digit string such as "99999999999999999999" overflows long, so it falls back
                // to the hash.
                value = id.hashCode() & Integer.MAX_VALUE;
            }
        } else {
            // Masking with Integer.MAX_VALUE clears the sign bit, so a hash of -1 becomes
            // 2147483647; a null id that reaches this branch gives 0.
            value = (id == null) ? 0 : (id.hashCode() & Integer.MAX_VALUE);
        }
        return eval(value);
    }

    @Override
    public int apply(byte[] value) {
        try {
            long v = Long.valueOf(new String(value));
            return apply(v);
        } catch (NumberFormatException e) {
            throw new UnsupportedOperationException("byte array in SearchHashShardFunction is not supported");
        }
    }

    private int eval(long key) {
        // The remainder keeps the key's sign and abs then makes it non-negative, so -7 gives -7
        // and then 7 when RANGE_END exceeds 7.
        return (int) Math.abs(key % RangeSplitUtil.RANGE_END);
    }

}
