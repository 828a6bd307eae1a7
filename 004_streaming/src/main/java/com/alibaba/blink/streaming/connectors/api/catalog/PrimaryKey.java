package com.alibaba.blink.streaming.connectors.api.catalog;

/**
 * A table with a primary key.
 */
public interface PrimaryKey {

	/**
	 * The names of the key columns of the implementing table.
	 */
	String[] primaryKey();
}
