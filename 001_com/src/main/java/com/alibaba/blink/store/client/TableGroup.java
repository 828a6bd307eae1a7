package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A table group of a store, as the store master names it; only its id is kept.
 */
@InterfaceAudience.Public
public class TableGroup {

	private final long id;

	/**
	 * Only the id is kept; the names and version are dropped.
	 */
	public TableGroup(String dbName, String tgName, long id, long version) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
