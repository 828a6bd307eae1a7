/*
 * Narrows the store server callable to the NiagaraSe Se stub. DML request subclasses then supply
 * only the response type, the result type and the call itself, and inherit all routing, retry and
 * busy handling.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.niagara.common.NiagaraSe;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;

@InterfaceAudience.Internal
public abstract class StoreServerDMLRpcCallable<Resp, Result> extends StoreServerRpcCallable<Resp, NiagaraSe.Se.Stub, Result>{

	/**
	 * Package-private, so only classes in this package can extend it directly.
	 */
	StoreServerDMLRpcCallable(String storeName, String tableGroupName, Environment environment,
                              RequestThrottle requestThrottle) {
		super(storeName, tableGroupName, environment, requestThrottle);
	}

	@Override
	protected NiagaraSe.Se.Stub getRpcStub(EasyRPCChannel channel) {
		return NiagaraSe.Se.newStub(channel);
	}

}
