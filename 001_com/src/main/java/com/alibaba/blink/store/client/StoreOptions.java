package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Options of a store (database).
 */
@InterfaceAudience.Public
public class StoreOptions {

	private final String storeName;

	private StoreOptions(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * Builds {@link StoreOptions}.
	 */
	public static class Builder {

		private String storeName;

		public Builder withStoreName(String storeName) {
			this.storeName = storeName;
			return this;
		}

		public StoreOptions build() {
			return new StoreOptions(storeName);
		}
	}
}
