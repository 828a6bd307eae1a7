/*
 * Holds build metadata as public compile-time constants: the version string, source revision,
 * builder, build time, source location and a source checksum.
 */
package com.alibaba.blink.store.core;

@InterfaceAudience.Public
public class Version {
	public static final String version = "0.7.0-SNAPSHOT";
	public static final String revision = "ae928e4ea3807fb366b4108397e6c7bacd0f8b61";
	public static final String user = "builduser";
	public static final String date = "Mon Jun  8 11:17:28 CST 2020";
	public static final String url = "git://build-host.example/Users/builduser/workspace/blink-store";
	public static final String srcChecksum = "d41d8cd98f00b204e9800998ecf8427e";
}
