package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * A table group of a store, as the store master names it.
 */
@InterfaceAudience.Public
public class TableGroup {

	private final String dbName;
	private final String tgName;
	private final long id;
	private final long version;

	public TableGroup(String dbName, String tgName, long id, long version) {
		this.dbName = dbName;
		this.tgName = tgName;
		this.id = id;
		this.version = version;
	}

	public long getId() {
		return id;
	}
}
