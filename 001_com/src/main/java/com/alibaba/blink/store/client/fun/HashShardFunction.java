/*
 * Maps a key of any supported type to a 32-bit Murmur3 hash by first turning it into text. Numbers
 * become their decimal string and booleans become "1" or "0". The string is encoded as UTF-8 and
 * the bytes are hashed with the shared seeded function. As a result, int 5, long 5L and "5" all
 * give the same hash, and true hashes the same as 1.
 */
package com.alibaba.blink.store.client.fun;

import java.nio.charset.Charset;

import shaded.store.client.com.google.common.hash.HashFunction;
import shaded.store.client.com.google.common.hash.Hashing;

public class HashShardFunction implements ShardFunction {

    private static Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Shard function type name.
     */
    public static String NAME = "HASH";

    /**
     * Shard function instance.
     */
    public static HashShardFunction INSTANCE = new HashShardFunction();

    /**
     * The hash function.
     */
    public static HashFunction hash = Hashing.murmur3_32(104729);

    @Override
    public int apply(boolean value) {
        return apply(value ? "1" : "0");
    }

    @Override
    public int apply(byte value) {
        return apply(String.valueOf(value));
    }

    @Override
    public int apply(short value) {
        return apply(String.valueOf(value));
    }

    @Override
    public int apply(int value) {
        return apply(String.valueOf(value));
    }

    @Override
    public int apply(long value) {
        return apply(String.valueOf(value));
    }

    @Override
    public int apply(String value) {
        return apply(value.getBytes(UTF8));
    }

    @Override
    public int apply(byte[] value) {
        // The result can be any int, negatives included; a wrapper such as Moduler reduces it to a
        // shard range.
        return hash.hashBytes(value).asInt();
    }
}
