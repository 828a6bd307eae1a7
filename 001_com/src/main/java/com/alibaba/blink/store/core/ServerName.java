/*
 * Names a server by ip, port and start time, and orders servers by those three values. The joined
 * string backs toString and hashCode, while equals goes through compareTo. The extra niagaraPort
 * field can change after construction and plays no part in ordering, equality or hashing.
 */
package com.alibaba.blink.store.core;

import java.io.Serializable;

/**
 * Name of a server instance, built from its ip, port and start timestamp.
 */
@InterfaceAudience.Internal
public class ServerName implements Comparable<ServerName>, Serializable {
	private static final String SERVERNAME_SEPARATOR = "_";

	private final String serverName;
	private final String address;
	private final String ip;
	private final long startTimestamp;
	private int port = -1;
	private int niagaraPort = -1;

	public ServerName(final String ip, final int port, final long startTimestamp) {
		this.ip = ip;
		this.port = port;
		this.startTimestamp = startTimestamp;
		this.address = ip + SERVERNAME_SEPARATOR + port;
		this.serverName = address + SERVERNAME_SEPARATOR + startTimestamp;
	}

	public ServerName(final String ip, final int port) {
		// Two names built for the same ip and port in different milliseconds are unequal.
		this(ip, port, System.currentTimeMillis());
	}

	@Override
	public int compareTo(ServerName serverName) {
		// A null argument sorts after this one and a null hostname sorts after a non-null one.
		// Hostnames are compared ignoring case, then ports, then start timestamps.
		if (serverName == null) {
			return -1;
		}
		int compare;
		if (this.getHostname() == null) {
			if (serverName.getHostname() != null) {
				return 1;
			}
		} else {
			if (serverName.getHostname() == null) {
				return -1;
			}
			compare = this.getHostname().compareToIgnoreCase(serverName.getHostname());
			if (compare != 0) {
				return compare;
			}
		}
		compare = this.getPort() - serverName.getPort();
		if (compare != 0) {
			return compare;
		}
		return Long.compare(this.getStartTimestamp(), serverName.getStartTimestamp());
	}

	@Override
	public String toString() {
		return getServerName();
	}

	@Override
	public int hashCode() {
		return serverName.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return (this == o) || ((o != null) && (o instanceof ServerName) && (compareTo((ServerName)o) == 0));
	}

	public String getServerName() {
		return this.serverName;
	}

	public String getHostname() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public String getAddress() {
		return address;
	}

	public int getNiagaraPort() {
		return niagaraPort;
	}

	public void setNiagaraPort(int niagaraPort) {
		this.niagaraPort = niagaraPort;
	}
}
