/*
 * Identifies an actor by its 128-bit id, kept as high and low longs, together with the worker id
 * and the worker's ip and port inherited from ServerName.
 */
package com.alibaba.blink.store.core;

import com.alibaba.blink.store.protobuf.generated.FlowCommon;

/**
 * The location of an actor, include actor id and worker address.
 */
public class ActorLocation extends ServerName {
	private final long actorIdHigh;
	private final long actorIdLow;
	private final long workerId;

	public ActorLocation(String ip, int port, long actorIdHigh, long actorIdLow, long workerId) {
		super(ip, port);
		this.actorIdHigh = actorIdHigh;
		this.actorIdLow = actorIdLow;
		this.workerId = workerId;
	}

	public static ActorLocation ParseFromProto(FlowCommon.ActorLocation loc) {
		String[] workerAddr = loc.getSlotLocation().getWorkerAddress().split(":");
		return new ActorLocation(workerAddr[0], Integer.valueOf(workerAddr[1]),
			loc.getActorId().getHigh(), loc.getActorId().getLow(),
			loc.getSlotLocation().getWorkerId());
	}

	public long getActorIdHigh() {
		return actorIdHigh;
	}

	public long getActorIdLow() {
		return actorIdLow;
	}

	public long getWorkerId() {
		return workerId;
	}
}
