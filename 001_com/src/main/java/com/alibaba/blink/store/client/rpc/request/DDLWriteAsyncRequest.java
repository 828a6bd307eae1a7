/*
 * Base for store-master DDL writes. Subclasses build the request in doRequest, and callers either
 * take the future from asyncHandle or block in submitRequest, which parses the future and reports
 * failure as RpcException.
 */
package com.alibaba.blink.store.client.rpc.request;

import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.request.AsyncRequest;
import com.alibaba.blink.store.core.util.FixedIntervalRetryPolicy;
import com.alibaba.blink.store.core.util.RetryPolicy;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.concurrent.CompletableFuture;

@InterfaceAudience.Internal
public abstract class DDLWriteAsyncRequest extends AsyncRequest<HoloStoreMaster.Response> {
	protected SMProxyService smProxyService;
	protected String storeName;

	DDLWriteAsyncRequest(SMProxyService smProxyService) {
		this.smProxyService = smProxyService;
		// The store name is read once at construction, so each request uses the name the service
		// had at that moment.
		storeName = smProxyService.getStoreName();
	}

	public HoloStoreMaster.Response submitRequest() throws RpcException {
		return AsyncUtils.parseFuture(doRequest());
	}

	@Override
	public CompletableFuture<HoloStoreMaster.Response> asyncHandle() {
		return doRequest();
	}

	protected RetryPolicy getRetryPolicy() {
		// The retry interval comes from the store.client.ddl.max.pause setting and is 5000 when
		// that setting is not present.
		return new FixedIntervalRetryPolicy(smProxyService.getEnvironment().getConf().getInteger(
				"store.client.ddl.max.pause", 5000));
	}

	protected abstract CompletableFuture<HoloStoreMaster.Response> doRequest();
}
