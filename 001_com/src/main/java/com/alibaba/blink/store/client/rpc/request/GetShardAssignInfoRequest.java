/*
 * Asks the store master for the shard locations of one table group in a named store and returns
 * the service's future list of ShardLocation unchanged.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Get shard assign info for a specific table group.
 */
@InterfaceAudience.Internal
public class GetShardAssignInfoRequest extends AsyncRequest<List<ShardLocation>> {

	private SMProxyService smProxyService;
	private String storeName;
	private String tgName;

	/**
	 * The store name is passed in by the caller; the DDL requests instead read it from the
	 * service.
	 */
	public GetShardAssignInfoRequest(SMProxyService smProxyService, String storeName, String tableGroupName) {
		this.smProxyService = smProxyService;
		this.storeName = storeName;
		this.tgName = tableGroupName;
	}

	@Override
	public CompletableFuture<List<ShardLocation>> asyncHandle() {
		return smProxyService.getShardLocation(HoloStoreMaster.GetTableGroupShardsRequest
			.newBuilder()
			.setDbName(storeName)
			.setTgName(tgName)
			.build());
	}
}
