package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.niagara.client.table.ServiceContractMsg;

/**
 * Write calls; the status inside a NonQueryResponse is turned into a Status for the retry and
 * error handling.
 */
public abstract class StoreServerWriteRpcCallable<Result> extends StoreServerDMLRpcCallable<ServiceContractMsg.NonQueryResponse, Result> {
    
	private Table table;
		
	public StoreServerWriteRpcCallable(String storeName, String tableGroupName, Environment environment,
                                       RequestThrottle requestThrottle, Table table) {
		super(storeName, tableGroupName, environment, requestThrottle);
		this.table = table;
	}

	@Override
	protected Status parseRpcController(ServiceContractMsg.NonQueryResponse response) {
		// The protobuf enum number becomes the error code that isRetry and onError test.
		return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
	}
}
