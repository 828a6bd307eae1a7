package com.alibaba.blink.store.core;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks who may use a class or member: everyone (Public), the store client itself (Internal), or
 * tests only (VisibleForTesting).
 */
@InterfaceAudience.Public
public final class InterfaceAudience {

	/**
	 * RUNTIME retention keeps the marks in the class file, so they can be read by reflection.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Public {
	}

	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Internal {
	}

	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	public @interface VisibleForTesting {
	}

	/**
	 * Only a holder of the annotations; never instantiated.
	 */
	private InterfaceAudience() {
	}
}
