/*
 * Holds the name of a table group to drop and plugs into the DDL write base, which supplies the
 * store name, the retry policy, and both the blocking and asynchronous entry points.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public class DropTableGroupRequest extends DDLWriteAsyncRequest {
	private String tableGroupName;

	public DropTableGroupRequest(SMProxyService smProxyService, String tableGroupName) {
		super(smProxyService);
		this.tableGroupName = tableGroupName;
	}

	@Override
	protected CompletableFuture<HoloStoreMaster.Response> doRequest() {
		throw new UnsupportedOperationException("Not supported");
	}
}
