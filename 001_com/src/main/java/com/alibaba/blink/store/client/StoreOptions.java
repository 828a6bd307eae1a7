package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Options of a store (database); the store is named by the {@link BlinkStore} that holds them.
 */
@InterfaceAudience.Public
public class StoreOptions {

	private StoreOptions() {
	}

	/**
	 * Builds {@link StoreOptions}.
	 */
	public static class Builder {

		/**
		 * The name is not kept; every builder makes the same empty options.
		 */
		public Builder withStoreName(String storeName) {
			return this;
		}

		public StoreOptions build() {
			return new StoreOptions();
		}
	}
}
