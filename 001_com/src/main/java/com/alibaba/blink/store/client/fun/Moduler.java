/*
 * Wraps another shard function and folds its int result into [0, range) with an unsigned
 * remainder, so every overload of the wrapped function gets the same reduction. The default range
 * is RangeSplitUtil.RANGE_END, and getEmbeddedFunction exposes the wrapped function.
 */
package com.alibaba.blink.store.client.fun;

import com.alibaba.blink.store.core.util.RangeSplitUtil;

public class Moduler implements ShardFunction {

    private final int range;

    private final ShardFunction shardFunction;

    public Moduler(ShardFunction shardFunction) {
        this(shardFunction, RangeSplitUtil.RANGE_END);
    }

    public Moduler(ShardFunction shardFunction, int range) {
        this.range = range;
        this.shardFunction = shardFunction;
    }

    public ShardFunction getEmbeddedFunction() {
        return shardFunction;
    }

    @Override
    public int apply(boolean value) {
        // remainderUnsigned reads a negative result as a large unsigned number, so the output is
        // never negative. For example, with range 10, -1 is read as 4294967295 and gives 5. A
        // range of 0 throws ArithmeticException.
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(byte value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(short value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(int value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(long value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(String value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }

    @Override
    public int apply(byte[] value) {
        return Integer.remainderUnsigned(shardFunction.apply(value), range);
    }
}
