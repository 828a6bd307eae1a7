/*
 * Holds two values of any types, set once in the constructor and read back through the getters;
 * either value may be null, because nothing is checked.
 */
package com.alibaba.blink.store.core.common;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Two values held together.
 */
@InterfaceAudience.Internal
public class Pair<L, R> {

	private final L left;
	private final R right;

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}
}
