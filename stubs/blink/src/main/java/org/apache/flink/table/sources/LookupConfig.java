/*
 * Stand-in for the stream engine's org.apache.flink.table.sources.LookupConfig: how the engine
 * calls a lookup table source.
 */
package org.apache.flink.table.sources;

import java.io.Serializable;

/**
 * Whether the engine looks rows up asynchronously.
 */
public class LookupConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean asyncEnabled;

	public boolean isAsyncEnabled() {
		return asyncEnabled;
	}

	public void setAsyncEnabled(boolean asyncEnabled) {
		this.asyncEnabled = asyncEnabled;
	}
}
