package com.alibaba.blink.store.core;

/**
 * The build information of the store client, as written into {@link Version}.
 */
@InterfaceAudience.Public
public class VersionInfo {

	/**
	 * Each getter returns the matching field of Version unchanged.
	 */
	public static String getVersion() {
		return Version.version;
	}

	public static String getRevision() {
		return Version.revision;
	}

	public static String getDate() {
		return Version.date;
	}

	public static String getUser() {
		return Version.user;
	}
}
