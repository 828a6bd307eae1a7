/*
 * Unchecked exception that HolohubCatalog.getEndpoint throws when the endpoint query returns no
 * row for its network type; getTable catches it and wraps it in a FlinkCatalogException.
 */
package com.alibaba.blink.streaming.connectors.holohub.catalog;

/** Exception for trying to get Holo table metadata. */
public class FlinkHolohubException extends RuntimeException {

	public FlinkHolohubException(String message) {
		super(message);
	}

	public FlinkHolohubException(String message, Throwable cause) {
		super(message, cause);
	}

	public FlinkHolohubException(Throwable cause) {
		super(cause);
	}

	public FlinkHolohubException(
			String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
