package com.alibaba.blink.store.core.configuration;

import com.alibaba.blink.store.core.InterfaceAudience;

/**
 * Interface for components that are configurable via a Configuration.
 */
@InterfaceAudience.Public
public interface Configurable {

	/**
	 * Return the configuration used by this object.
	 */
	Configuration getConf();

	/**
	 * Set the configuration to be used by this object.
	 */
	void setConf(Configuration conf);
}
