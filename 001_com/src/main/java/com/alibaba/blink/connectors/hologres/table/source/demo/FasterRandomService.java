package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.github.javafaker.service.RandomService;

import java.util.SplittableRandom;

/**
 * javafaker's RandomService drawing from a SplittableRandom, which is faster than the shared
 * java.util.Random it uses by default.
 */
public class FasterRandomService extends RandomService {

    /**
     * SplittableRandom is not thread-safe, so an instance must stay on one thread.
     */
    private final SplittableRandom random;

    public FasterRandomService(SplittableRandom random) {
        this.random = random;
    }

    /**
     * Only nextInt and nextDouble draw from the SplittableRandom; other methods keep the parent's
     * behavior.
     */
    @Override
    public int nextInt(int n) {
        return random.nextInt(n);
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }
}
