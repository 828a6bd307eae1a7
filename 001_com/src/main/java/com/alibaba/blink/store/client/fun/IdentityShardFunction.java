/*
 * Uses the key's own integer value as its shard value, with no hashing. Booleans become 1 or 0 and
 * smaller integer types widen unchanged. Strings or byte arrays must hold a decimal long, which is
 * parsed and then handled like a long; text that does not parse is rejected with
 * UnsupportedOperationException.
 */
package com.alibaba.blink.store.client.fun;

public class IdentityShardFunction implements ShardFunction {

    /**
     * Shard function type name.
     */
    public static String NAME = "IDENTITY";

    /**
     * Shard function instance.
     */
    public static ShardFunction INSTANCE = new IdentityShardFunction();

    @Override
    public int apply(boolean value) {
        return value ? 1 : 0;
    }

    @Override
    public int apply(byte value) {
        return value;
    }

    @Override
    public int apply(short value) {
        return value;
    }

    @Override
    public int apply(int value) {
        return value;
    }

    @Override
    public int apply(long value) {
        // The cast keeps only the low 32 bits, so 4294967297L (2^32 + 1) gives 1, and large values
        // can come out negative.
        return (int)value;
    }

    @Override
    public int apply(String value) {
        try {
            long v = Long.valueOf(value);
            return apply(v);
        } catch (NumberFormatException e) {
            throw new UnsupportedOperationException("string type in IdentityShardFunction is not supported");
        }
    }

    @Override
    public int apply(byte[] value) {
        try {
            // The bytes are decoded with the platform default charset before parsing.
            long v = Long.valueOf(new String(value));
            return apply(v);
        } catch (NumberFormatException e) {
            throw new UnsupportedOperationException("byte array in IdentityShardFunction is not supported");
        }
    }
}
