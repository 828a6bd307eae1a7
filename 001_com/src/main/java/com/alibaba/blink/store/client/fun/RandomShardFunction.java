/*
 * Ignores the key and returns a uniformly random value in [0, RangeSplitUtil.RANGE_END) for every
 * overload, and next() gives the same without a key. The shared INSTANCE draws all its values from
 * one Random.
 */
package com.alibaba.blink.store.client.fun;

import com.alibaba.blink.store.core.util.RangeSplitUtil;

import java.util.Random;

public class RandomShardFunction implements ShardFunction {

    public static RandomShardFunction INSTANCE = new RandomShardFunction();

    private Random random = new Random();

    @Override
    public int apply(byte value) {
        return getShardId();
    }

    @Override
    public int apply(short value) {
        return getShardId();
    }

    @Override
    public int apply(int value) {
        return getShardId();
    }

    @Override
    public int apply(long value) {
        return getShardId();
    }

    @Override
    public int apply(String value) {
        return getShardId();
    }

    @Override
    public int apply(byte[] value) {
        return getShardId();
    }

    @Override
    public int apply(boolean value) {
        return getShardId();
    }

    public int next() {
        return getShardId();
    }

    private int getShardId() {
        // The result is in [0, 65536).
        return random.nextInt(RangeSplitUtil.RANGE_END);
    }
}
