/*
 * Client-side entry point for store master DDL calls: each implemented public method wraps a
 * protobuf request in a DDLReadRequest or DDLWriteRequest, hands an anonymous callable to the
 * RpcCaller made for this store, and returns its future. Two private base classes fix which stub
 * method is invoked, dDLRead or dDLWrite. Each read call supplies its own response converter,
 * while the write base unwraps the inner Response. Every call decodes status the same way: the
 * numeric code plus the message, or an empty string when none is set. getShardLocation instead
 * builds a LocationServiceRpcCallable from the environment's locator and configuration.
 */
package com.alibaba.blink.store.client.rpc;

import com.alibaba.blink.store.client.StoreOptions;
import com.alibaba.blink.store.client.TableGroup;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.SchemaHelper;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.meta.TableSchema;
import com.alibaba.blink.store.core.rpc.Environment;
import com.alibaba.blink.store.core.rpc.RpcCaller;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.Status;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;

/**
 * RPC call to master.
 */
@InterfaceAudience.Internal
public class SMProxyService {

	/**
	 * Created once from the environment for storeName and shared by every call this service makes.
	 */
	private RpcCaller rpcCaller;

	private Environment environment;

	private String storeName;

	public SMProxyService(Environment environment,
	                      String storeName) {
		this.rpcCaller = environment.createRPCCaller(storeName);
		this.environment = environment;
		this.storeName = storeName;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public String getStoreName() {
		return storeName;
	}

	/**
	 * The drop request becomes the single entry of a DDLWriteRequest batch; the future completes
	 * with the master's inner Response, not the whole DDLWriteResponse.
	 */
	public CompletableFuture<HoloStoreMaster.Response> dropTG(HoloStoreMaster.DropTableGroupRequest request) {
		return this.rpcCaller.asyncCallWithRetries(new StoreMasterDDLWriteRpcCallable(environment) {
			@Override
			protected Message getRequest() {
				return HoloStoreMaster.DDLWriteRequest.newBuilder()
						.addRequests(
								HoloStoreMaster.WriteRequest.newBuilder()
										.setDropTablegroupRequest(request)
										.build()
						).build();
			}
		});
	}

	public CompletableFuture<StoreOptions> getDB(HoloStoreMaster.GetDatabaseRequest request,
	                                              Function<HoloStoreMaster.DDLReadResponse, StoreOptions> function) {
		throw new UnsupportedOperationException("Not supported");
	}

	public CompletableFuture<TableGroup> getTG(HoloStoreMaster.GetTableGroupRequest request) {
		// No retry count is passed, so the RpcCaller's own default limit applies; the same holds
		// for listTG.
		return this.rpcCaller.asyncCallWithRetries(new StoreMasterDDLReadRpcCallable<TableGroup>(environment) {
			@Override
			protected Status parseRpcController(HoloStoreMaster.DDLReadResponse ddlReadResponse) {
				HoloStoreMaster.Status status = ddlReadResponse.getResponse().getStatus();
				String msg = status.hasMessage() ? status.getMessage() : "";
				return new Status(status.getCode().getNumber(), msg);
			}

			@Override
			protected Function<HoloStoreMaster.DDLReadResponse, TableGroup> getRpcResponseParseFunction() {
				// Only the id is read from the reply; database and table group names are echoed
				// from the request, and the last constructor argument is always 0.
				return (resp) -> new TableGroup(
						request.getDbName(), request.getTgName(),
						resp.getGetTablegroupResponse().getTgId(), 0);
			}

			@Override
			protected Message getRequest() {
				// Sends client version -1, as getTable and getShardLocation do; listTG sets no
				// client version.
				return HoloStoreMaster.DDLReadRequest.newBuilder()
						.setGetTablegroupRequest(request)
						.setClientVersion(-1L)
						.build();
			}
		});
	}

	public CompletableFuture<List<String>> listTG(HoloStoreMaster.ListTableGroupRequest request) {
		return this.rpcCaller.asyncCallWithRetries(new StoreMasterDDLReadRpcCallable<List<String>>(environment) {
			@Override
			protected Status parseRpcController(HoloStoreMaster.DDLReadResponse ddlReadResponse) {
				HoloStoreMaster.Status status = ddlReadResponse.getResponse().getStatus();
				String msg = status.hasMessage() ? status.getMessage() : "";
				return new Status(status.getCode().getNumber(), msg);
			}

			@Override
			protected Function<HoloStoreMaster.DDLReadResponse, List<String>> getRpcResponseParseFunction() {
				// Returns the protobuf list of names as is; a store with no table groups yields an
				// empty list.
				return (resp) -> resp.getListTablegroupResponse().getTgNamesList();
			}

			@Override
			protected Message getRequest() {
				return HoloStoreMaster.DDLReadRequest.newBuilder()
						.setListTablegroupRequest(request)
						.build();
			}
		});
	}

	/**
	 * retry is passed straight to asyncCallWithRetries, unlike getTG and listTG, which rely on the
	 * caller's default.
	 */
	public CompletableFuture<TableSchema> getTable(HoloStoreMaster.GetTableRequest request, int retry) {
		return this.rpcCaller.asyncCallWithRetries(new StoreMasterDDLReadRpcCallable<TableSchema>(environment) {
			@Override
			protected Status parseRpcController(HoloStoreMaster.DDLReadResponse ddlReadResponse) {
				HoloStoreMaster.Status status = ddlReadResponse.getResponse().getStatus();
				String msg = status.hasMessage() ? status.getMessage() : "";
				return new Status(status.getCode().getNumber(), msg);
			}

			@Override
			protected Function<HoloStoreMaster.DDLReadResponse, TableSchema> getRpcResponseParseFunction() {
				// The schema is tagged with this service's store name, the requested table group
				// and the target schema version reported by the master.
				return (response) -> SchemaHelper.toTableSchema(
						response.getGetTableResponse().getTable(),
						SMProxyService.this.storeName,
						request.getTgName(),
						response.getGetTableResponse().getTargetSchemaVersion()
				);
			}

			@Override
			protected Message getRequest() {
				return HoloStoreMaster.DDLReadRequest.newBuilder()
						.setGetTableRequest(request)
						.setClientVersion(-1L)
						.build();
			}
		}, retry);
	}

	public CompletableFuture<List<ShardLocation>> getShardLocation(HoloStoreMaster.GetTableGroupShardsRequest request) {
		// Unlike the other calls, this one uses LocationServiceRpcCallable directly with the
		// environment's master locator and configuration; its retry count is
		// store.shard.rpc.retry, or Integer.MAX_VALUE when that key is unset.
		return this.rpcCaller.asyncCallWithRetries(new LocationServiceRpcCallable<HoloStoreMaster.DDLReadResponse, List<ShardLocation>>(
				environment.getMasterLocator(),
				environment.getConf()
		) {
			@Override
			protected void asyncCall(
					HoloStoreMaster.StoreMasterService.Stub master,
					EasyRPCController ctrl,
					RpcCallback<HoloStoreMaster.DDLReadResponse> rpcCallback) throws RpcException {
				// The cast holds because getRequest below always builds a DDLReadRequest.
				master.dDLRead(ctrl, (HoloStoreMaster.DDLReadRequest) getRequest(), rpcCallback);
			}

			@Override
			protected Message getRequest() {
				return HoloStoreMaster.DDLReadRequest.newBuilder()
						.setClientVersion(-1L)
						.setGetTablegroupShardsRequest(request)
						.build();
			}

			@Override
			protected Status parseRpcController(HoloStoreMaster.DDLReadResponse response) {
				HoloStoreMaster.Status status = response.getResponse().getStatus();
				String msg = status.hasMessage() ? status.getMessage() : "";
				return new Status(status.getCode().getNumber(), msg);
			}

			@Override
			protected Function<HoloStoreMaster.DDLReadResponse, List<ShardLocation>> getRpcResponseParseFunction() {
				// Each shard entry in the reply becomes one ShardLocation, in reply order; a reply
				// with no shards gives an empty list.
				return resp -> resp.getShardsResponse()
						.getShardsList()
						.stream()
						.map(ShardLocation::new)
						.collect(Collectors.toList());
			}
		}, getEnvironment().getConf().getInteger("store.shard.rpc.retry", Integer.MAX_VALUE));
	}


	/**
	 * Read base class: every subclass's getRequest result is sent through dDLRead, so it must be a
	 * DDLReadRequest or the cast throws ClassCastException; subclasses still supply status parsing
	 * and the response converter.
	 */
	private static abstract class StoreMasterDDLReadRpcCallable<Resp>
			extends StoreMasterRpcCallable<HoloStoreMaster.DDLReadResponse, Resp> {
		StoreMasterDDLReadRpcCallable(Environment environment) {
			super(environment);
		}

		@Override
		protected void asyncCall(
				HoloStoreMaster.StoreMasterService.Stub master,
				EasyRPCController ctrl,
				RpcCallback<HoloStoreMaster.DDLReadResponse> rpcCallback) throws RpcException {
			master.dDLRead(ctrl, (HoloStoreMaster.DDLReadRequest) getRequest(), rpcCallback);
		}
	}

	/**
	 * Write base class: it sends a DDLWriteRequest through dDLWrite and resolves to the inner
	 * Response, so a subclass only has to supply getRequest.
	 */
	private static abstract class StoreMasterDDLWriteRpcCallable
			extends StoreMasterRpcCallable<HoloStoreMaster.DDLWriteResponse, HoloStoreMaster.Response> {
		StoreMasterDDLWriteRpcCallable(Environment environment) {
			super(environment);
		}

		@Override
		protected void asyncCall(
				HoloStoreMaster.StoreMasterService.Stub master,
				EasyRPCController ctrl,
				RpcCallback<HoloStoreMaster.DDLWriteResponse> rpcCallback) throws RpcException {
			master.dDLWrite(ctrl, (HoloStoreMaster.DDLWriteRequest) getRequest(), rpcCallback);
		}

		@Override
		protected Status parseRpcController(HoloStoreMaster.DDLWriteResponse response) {
			// The code becomes its protobuf enum number, and the message falls back to an empty
			// string when the master sets none.
			HoloStoreMaster.Status status = response.getResponse().getStatus();
			String msg = status.hasMessage() ? status.getMessage() : "";
			return new Status(status.getCode().getNumber(), msg);
		}

		@Override
		protected Function<HoloStoreMaster.DDLWriteResponse, HoloStoreMaster.Response> getRpcResponseParseFunction() {
			return HoloStoreMaster.DDLWriteResponse::getResponse;
		}
	}
}
