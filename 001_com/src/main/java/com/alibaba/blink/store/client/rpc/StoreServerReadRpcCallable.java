/*
 * Base class for read requests to a store server. It fixes the response type to QueryResponse and
 * turns the response's embedded status into the Status used by the inherited retry, refresh and
 * busy handling.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.core.rpc.monitor.RequestThrottle;
import com.alibaba.niagara.client.table.ServiceContractMsg;

public abstract class StoreServerReadRpcCallable<Result> extends StoreServerDMLRpcCallable<ServiceContractMsg.QueryResponse, Result>{
	
	private Table table;
	
	public StoreServerReadRpcCallable(String storeName, String tableGroupName, Environment environment,
                                      RequestThrottle requestThrottle, Table table) {
		super(storeName, tableGroupName, environment, requestThrottle);
		this.table=table;
	}

	@Override
	protected Status parseRpcController(ServiceContractMsg.QueryResponse response) {
		// The protobuf enum number of the status code becomes the integer error code that the
		// parent's code sets are matched against.
		return new Status(response.getStatus().getCode().getNumber(), response.getStatus().getMessage());
	}
}
