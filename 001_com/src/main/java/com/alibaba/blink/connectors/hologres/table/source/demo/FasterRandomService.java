package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.github.javafaker.service.RandomService;

import java.util.SplittableRandom;

/**
 * javafaker's RandomService drawing from a SplittableRandom, which is faster than the shared
 * java.util.Random it uses by default.
 */
public class FasterRandomService extends RandomService {

    private final SplittableRandom random;

    public FasterRandomService(SplittableRandom random) {
        this.random = random;
    }

    @Override
    public int nextInt(int n) {
        return random.nextInt(n);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public long nextLong(long n) {
        return random.nextLong(n);
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public Boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public Integer nextInt(int min, int max) {
        return random.nextInt(min, max + 1);
    }
}
