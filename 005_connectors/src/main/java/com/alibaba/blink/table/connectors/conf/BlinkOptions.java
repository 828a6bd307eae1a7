package com.alibaba.blink.table.connectors.conf;

/**
 * Options of the connectors, grouped by kind.
 */
public class BlinkOptions {

	/**
	 * Options of dimension tables; a connector's dimension options extend it.
	 */
	public static class DIM {
	}
}
