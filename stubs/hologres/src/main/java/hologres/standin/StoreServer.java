/*
 * Stands in for the Hologres store master (StoreMasterService) and the store servers (NiagaraSe.Se) as the
 * store client reaches them: every call is ActorService.InvokeMethod carrying the inner
 * request by method name. Keeps table groups, shards tiling [0, 65536), table metadata and rows in memory.
 */
package hologres.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.blink.store.protobuf.generated.FlowCommon;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;
import com.alibaba.niagara.client.table.ServiceContractMsg;
import com.alibaba.niagara.client.table.ServiceContractMsg.Cell;
import com.alibaba.niagara.client.table.ServiceContractMsg.StatusCode;
import com.alibaba.niagara.common.NiagaraSe;
import com.alibaba.niagara.common.Schema;

import shaded.store.client.com.google.protobuf.ByteString;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcController;
import shaded.store.client.com.google.protobuf.Service;

/**
 * One store (db): the master's DDL reads and the shard servers' reads and writes, answered from memory.
 */
public class StoreServer implements HoloActorService.ActorService.Interface,
	HoloStoreMaster.StoreMasterService.Interface, NiagaraSe.Se.Interface {

	static final int SHARD_SPACE = 65536;

	final String store;
	final String workerAddress;
	final Map<String, TableGroup> tableGroups = new LinkedHashMap<>();
	final Map<Integer, Schema.TableMetadata> tables = new HashMap<>();
	final Map<Integer, String> tableGroupOfTable = new HashMap<>();
	/** (table id, shard id) -> pk cells -> column id -> cell. */
	final Map<String, TreeMap<List<Cell>, Map<Integer, Cell>>> rows = new HashMap<>();
	/** (tg id, shard id) -> open transaction ids, and the batches written without the log since. */
	final Map<String, Set<Long>> transactions = new HashMap<>();
	final Map<String, List<ServiceContractMsg.UpsertRecordBatchRequest>> pending = new HashMap<>();
	final Map<String, ConcurrentLinkedDeque<Integer>> failures = new ConcurrentHashMap<>();
	final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
	private final Service master = HoloStoreMaster.StoreMasterService.newReflectiveService(this);
	private final Service se = NiagaraSe.Se.newReflectiveService(this);

	static class TableGroup {
		final int id;
		final List<HoloStoreMaster.Shard> shards = new ArrayList<>();

		TableGroup(int id) {
			this.id = id;
		}
	}

	StoreServer(String store, String workerAddress) {
		this.store = store;
		this.workerAddress = workerAddress;
	}

	// ---------------------------------------------------------------- actor wrapper

	@Override
	public void invokeMethod(RpcController controller, HoloActorService.InvokeMethodReq request,
			RpcCallback<HoloActorService.InvokeMethodResp> done) {
		done.run(invoke(request));
	}

	synchronized HoloActorService.InvokeMethodResp invoke(HoloActorService.InvokeMethodReq req) {
		String name = req.getMethodName();
		calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
		Service service = master;
		Descriptors.MethodDescriptor method = master.getDescriptorForType().findMethodByName(name);
		if (method == null) {
			service = se;
			method = se.getDescriptorForType().findMethodByName(name);
		}
		if (method == null) {
			return resp(FlowCommon.Code.kError, "unknown method " + name, ByteString.EMPTY);
		}
		Message[] reply = new Message[1];
		try {
			Integer failure = failures.getOrDefault(name, new ConcurrentLinkedDeque<>()).poll();
			if (failure != null) {
				Message.Builder b = service.getResponsePrototype(method).newBuilderForType();
				b.setField(b.getDescriptorForType().findFieldByName("status"), status(StatusCode.forNumber(failure), "injected"));
				reply[0] = b.build();
			} else {
				Message arg = service.getRequestPrototype(method).getParserForType().parseFrom(req.getArgs());
				service.callMethod(method, null, arg, r -> reply[0] = r);
			}
		} catch (Exception e) {
			return resp(FlowCommon.Code.kError, String.valueOf(e), ByteString.EMPTY);
		}
		return resp(FlowCommon.Code.kOk, "", reply[0].toByteString());
	}

	private static HoloActorService.InvokeMethodResp resp(FlowCommon.Code code, String msg, ByteString body) {
		return HoloActorService.InvokeMethodResp.newBuilder()
			.setStatus(FlowCommon.Status.newBuilder().setCode(code).setMsg(msg)).setResponse(body).build();
	}

	// ---------------------------------------------------------------- store master

	@Override
	public void dDLRead(RpcController controller, HoloStoreMaster.DDLReadRequest request,
			RpcCallback<HoloStoreMaster.DDLReadResponse> done) {
		HoloStoreMaster.DDLReadResponse.Builder b = HoloStoreMaster.DDLReadResponse.newBuilder();
		HoloStoreMaster.ErrorCode code = HoloStoreMaster.ErrorCode.OK;
		String msg = "";
		if (request.hasListTablegroupRequest()) {
			if (store.equals(request.getListTablegroupRequest().getDbName())) {
				b.getListTablegroupResponseBuilder().addAllTgNames(tableGroups.keySet());
			} else {
				code = HoloStoreMaster.ErrorCode.DATABASE_NOT_EXIST_ERROR;
			}
		} else if (request.hasGetTablegroupRequest()) {
			TableGroup tg = tableGroup(request.getGetTablegroupRequest().getDbName(), request.getGetTablegroupRequest().getTgName());
			if (tg == null) {
				code = HoloStoreMaster.ErrorCode.TABLE_GROUP_NOT_EXIST_ERROR;
			} else {
				b.getGetTablegroupResponseBuilder().setTgId(tg.id);
			}
		} else if (request.hasGetTablegroupShardsRequest()) {
			calls.computeIfAbsent("GetTableGroupShards", k -> new AtomicInteger()).incrementAndGet();
			TableGroup tg = tableGroup(request.getGetTablegroupShardsRequest().getDbName(),
				request.getGetTablegroupShardsRequest().getTgName());
			if (tg == null) {
				code = HoloStoreMaster.ErrorCode.TABLE_GROUP_NOT_EXIST_ERROR;
			} else {
				b.getShardsResponseBuilder().addAllShards(tg.shards);
			}
		} else if (request.hasGetTableRequest()) {
			HoloStoreMaster.GetTableRequest get = request.getGetTableRequest();
			Schema.TableMetadata meta = tables.get(get.getTableId());
			if (tableGroup(get.getDbName(), get.getTgName()) == null || meta == null
				|| !get.getTgName().equals(tableGroupOfTable.get(get.getTableId()))) {
				code = HoloStoreMaster.ErrorCode.TABLE_NOT_EXIST_ERROR;
			} else {
				b.getGetTableResponseBuilder().setTable(HoloStoreMaster.Table.newBuilder().setTableMeta(meta).setShardFun(""))
					.setTargetSchemaVersion(meta.getVersion());
			}
		} else {
			code = HoloStoreMaster.ErrorCode.INNER_ERROR;
			msg = "not supported: " + request;
		}
		b.getResponseBuilder().getStatusBuilder().setCode(code).setMessage(msg.isEmpty() ? code.name() : msg);
		done.run(b.build());
	}

	@Override
	public void dDLWrite(RpcController controller, HoloStoreMaster.DDLWriteRequest request,
			RpcCallback<HoloStoreMaster.DDLWriteResponse> done) {
		HoloStoreMaster.DDLWriteResponse.Builder b = HoloStoreMaster.DDLWriteResponse.newBuilder();
		b.getResponseBuilder().getStatusBuilder().setCode(HoloStoreMaster.ErrorCode.INNER_ERROR).setMessage("DDLWrite is not supported");
		done.run(b.build());
	}

	private TableGroup tableGroup(String db, String name) {
		return store.equals(db) ? tableGroups.get(name) : null;
	}

	/** Adds a table group whose shards tile [0, 65536); each shard's actor location is this server. */
	synchronized int createTableGroup(String name, int shardCount) {
		if (tableGroups.containsKey(name)) {
			throw new IllegalArgumentException("table group " + name + " exists");
		}
		TableGroup tg = new TableGroup(tableGroups.size() + 1);
		for (int i = 0; i < shardCount; i++) {
			tg.shards.add(HoloStoreMaster.Shard.newBuilder().setShardId(i).setTgId(tg.id)
				.setStartKey(i * SHARD_SPACE / shardCount).setEndKey((i + 1) * SHARD_SPACE / shardCount)
				.setActorLocation(FlowCommon.ActorLocation.newBuilder()
					.setSlotLocation(FlowCommon.SlotLocation.newBuilder().setWorkerAddress(workerAddress).setWorkerId(i + 1))
					.setActorId(FlowCommon.ActorId.newBuilder().setHigh(tg.id).setLow(i)))
				.build());
		}
		tableGroups.put(name, tg);
		return tg.id;
	}

	synchronized void createTable(String tableGroup, Schema.TableMetadata meta) {
		if (!tableGroups.containsKey(tableGroup)) {
			throw new IllegalArgumentException("no table group " + tableGroup);
		}
		tables.put(meta.getId(), meta);
		tableGroupOfTable.put(meta.getId(), tableGroup);
	}

	// ---------------------------------------------------------------- store server

	private static ServiceContractMsg.Status status(StatusCode code, String message) {
		return ServiceContractMsg.Status.newBuilder().setCode(code).setMessage(message).build();
	}

	private static ServiceContractMsg.NonQueryResponse ok() {
		return ServiceContractMsg.NonQueryResponse.newBuilder().setStatus(status(StatusCode.OK, "")).build();
	}

	private static ServiceContractMsg.NonQueryResponse error(StatusCode code, String message) {
		return ServiceContractMsg.NonQueryResponse.newBuilder().setStatus(status(code, message)).build();
	}

	private TreeMap<List<Cell>, Map<Integer, Cell>> shard(ServiceContractMsg.Table t) {
		if (!tables.containsKey(t.getTableId())) {
			throw new IllegalArgumentException("no table " + t.getTableId());
		}
		return rows.computeIfAbsent(t.getTableId() + ":" + t.getShardId(), k -> new TreeMap<>(KEYS));
	}

	/** The cells of the pk columns, in pk order, taken from cells named by column ids. */
	private List<Cell> pk(int tableId, List<ServiceContractMsg.Column> columns, List<Cell> data) {
		Map<Integer, Cell> byId = new HashMap<>();
		for (int i = 0; i < columns.size(); i++) {
			byId.put(columns.get(i).getColumnId(), data.get(i));
		}
		List<Cell> key = new ArrayList<>();
		for (Schema.IndexColumnMetadata c : tables.get(tableId).getIndexes(0).getColumnsList()) {
			if (byId.containsKey(c.getColumnId())) {
				key.add(byId.get(c.getColumnId()));
			}
		}
		return key;
	}

	private void write(ServiceContractMsg.Table t, ServiceContractMsg.UpsertType type, List<ServiceContractMsg.Column> columns,
			List<Cell> data) {
		TreeMap<List<Cell>, Map<Integer, Cell>> shard = shard(t);
		List<Cell> key = pk(t.getTableId(), columns, data);
		Map<Integer, Cell> row = new HashMap<>();
		for (int i = 0; i < columns.size(); i++) {
			row.put(columns.get(i).getColumnId(), data.get(i));
		}
		if (type == ServiceContractMsg.UpsertType.DELETE_ROW) {
			shard.remove(key);
		} else if (type == ServiceContractMsg.UpsertType.INSERT_OR_REPLACE || !shard.containsKey(key)) {
			shard.put(key, row);
		} else if (type == ServiceContractMsg.UpsertType.INSERT_OR_UPDATE) {
			shard.get(key).putAll(row);
		}
	}

	private static List<ServiceContractMsg.Column> concat(List<ServiceContractMsg.Column> a, List<ServiceContractMsg.Column> b) {
		List<ServiceContractMsg.Column> all = new ArrayList<>(a);
		all.addAll(b);
		return all;
	}

	private static List<Cell> concatCells(List<Cell> a, List<Cell> b) {
		List<Cell> all = new ArrayList<>(a);
		all.addAll(b);
		return all;
	}

	@Override
	public void upsertRecord(RpcController c, ServiceContractMsg.UpsertRecordRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		write(r.getTable(), r.getType(), concat(r.getKey().getColumnsList(), r.getData().getColumnsList()),
			concatCells(r.getKey().getDataList(), r.getData().getDataList()));
		done.run(ok());
	}

	@Override
	public void upsertRecordBatch(RpcController c, ServiceContractMsg.UpsertRecordBatchRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		shard(r.getTable());
		if (r.getWriteOptions().getDisableWal()) {
			// without the log the rows wait for the shard's transaction to commit
			String txn = r.getTable().getTableGroupId() + ":" + r.getTable().getShardId();
			if (transactions.getOrDefault(txn, new HashSet<>()).isEmpty()) {
				done.run(error(StatusCode.OPERATION_INVALID_ARGUMENT, "no transaction open on shard " + txn));
				return;
			}
			pending.computeIfAbsent(txn, k -> new ArrayList<>()).add(r);
		} else {
			applyBatch(r);
		}
		done.run(ok());
	}

	private void applyBatch(ServiceContractMsg.UpsertRecordBatchRequest r) {
		for (ServiceContractMsg.RowData row : r.getRows().getRowsList()) {
			write(r.getTable(), r.getType(), r.getRows().getColumnsList(), row.getDataList());
		}
	}

	@Override
	public void updateRecord(RpcController c, ServiceContractMsg.UpdateRecordRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		List<Cell> key = pk(r.getTable().getTableId(), r.getKey().getColumnsList(), r.getKey().getDataList());
		if (shard(r.getTable()).containsKey(key)) {
			write(r.getTable(), ServiceContractMsg.UpsertType.INSERT_OR_UPDATE,
				concat(r.getKey().getColumnsList(), r.getData().getColumnsList()),
				concatCells(r.getKey().getDataList(), r.getData().getDataList()));
		}
		done.run(ok());
	}

	@Override
	public void deleteRecord(RpcController c, ServiceContractMsg.DeleteRecordRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		shard(r.getTable()).remove(pk(r.getTable().getTableId(), r.getKey().getColumnsList(), r.getKey().getDataList()));
		done.run(ok());
	}

	@Override
	public void multiDeleteRecord(RpcController c, ServiceContractMsg.MultiDeleteRecordRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		for (ServiceContractMsg.RowData key : r.getKeys().getRowsList()) {
			shard(r.getTable()).remove(pk(r.getTable().getTableId(), r.getKeys().getColumnsList(), key.getDataList()));
		}
		done.run(ok());
	}

	private static ServiceContractMsg.RowData project(Map<Integer, Cell> row, ServiceContractMsg.QueryOptions options) {
		ServiceContractMsg.RowData.Builder b = ServiceContractMsg.RowData.newBuilder();
		for (ServiceContractMsg.Column column : options.getColumnProjectionsList()) {
			b.addData(row.getOrDefault(column.getColumnId(), Cell.getDefaultInstance()));
		}
		return b.build();
	}

	private static ServiceContractMsg.QueryResponse.Builder query(ServiceContractMsg.QueryOptions options) {
		ServiceContractMsg.QueryResponse.Builder b = ServiceContractMsg.QueryResponse.newBuilder().setStatus(status(StatusCode.OK, ""));
		b.getRowSetBuilder().addAllColumns(options.getColumnProjectionsList());
		return b;
	}

	@Override
	public void seekRecord(RpcController c, ServiceContractMsg.SeekRecordRequest r,
			RpcCallback<ServiceContractMsg.QueryResponse> done) {
		ServiceContractMsg.QueryResponse.Builder b = query(r.getQueryOptions());
		Map<Integer, Cell> row = shard(r.getTable()).get(pk(r.getTable().getTableId(), r.getKey().getColumnsList(), r.getKey().getDataList()));
		if (row != null) {
			b.getRowSetBuilder().addRows(project(row, r.getQueryOptions()));
		}
		done.run(b.build());
	}

	@Override
	public void multiGetRecord(RpcController c, ServiceContractMsg.MultiGetRecordRequest r,
			RpcCallback<ServiceContractMsg.QueryResponse> done) {
		ServiceContractMsg.QueryResponse.Builder b = query(r.getQueryOptions());
		for (ServiceContractMsg.RowData key : r.getKeys().getRowsList()) {
			Map<Integer, Cell> row = shard(r.getTable()).get(pk(r.getTable().getTableId(), r.getKeys().getColumnsList(), key.getDataList()));
			// one reply row per key, in order; an empty one for a miss
			b.getRowSetBuilder().addRows(row == null ? ServiceContractMsg.RowData.getDefaultInstance() : project(row, r.getQueryOptions()));
		}
		done.run(b.build());
	}

	@Override
	public void scanRecord(RpcController c, ServiceContractMsg.ScanRecordRequest r,
			RpcCallback<ServiceContractMsg.QueryResponse> done) {
		ServiceContractMsg.Scanner scanner = r.getScanner();
		ServiceContractMsg.QueryResponse.Builder b = query(scanner.getQueryOptions());
		int tableId = r.getTable().getTableId();
		List<Cell> start = scanner.hasStartKey() ? pk(tableId, scanner.getStartKey().getColumnsList(), scanner.getStartKey().getDataList()) : null;
		List<Cell> end = scanner.getRange().hasEndKey()
			? pk(tableId, scanner.getRange().getEndKey().getColumnsList(), scanner.getRange().getEndKey().getDataList()) : null;
		List<Cell> prefix = scanner.hasStartsWith()
			? pk(tableId, scanner.getStartsWith().getKey().getColumnsList(), scanner.getStartsWith().getKey().getDataList()) : null;
		int batch = scanner.getQueryOptions().getBatchSize() > 0 ? scanner.getQueryOptions().getBatchSize() : Integer.MAX_VALUE;
		// a start key that is the prefix itself (set by the client for prefix scans) starts where the prefix does
		boolean inclusive = scanner.getIsStartKeyInclusive() || (start != null && start.equals(prefix));
		for (Map.Entry<List<Cell>, Map<Integer, Cell>> e : shard(r.getTable()).entrySet()) {
			List<Cell> key = e.getKey();
			if (start != null && KEYS.compare(key, start) < (inclusive ? 0 : 1)) {
				continue;
			}
			if (end != null && comparePrefix(key, end) > (scanner.getRange().getIsEndKeyInclusive() ? 0 : -1)) {
				break;
			}
			if (prefix != null && comparePrefix(key, prefix) != 0) {
				continue;
			}
			if (b.getRowSet().getRowsCount() == batch) {
				// more rows follow: the same scan again from this row
				ServiceContractMsg.Scanner.Builder next = scanner.toBuilder().setIsStartKeyInclusive(true);
				next.getStartKeyBuilder().clear().addAllColumns(keyColumns(tableId)).addAllData(key);
				b.getRowSetBuilder().getNextBuilder().setScanner(next);
				break;
			}
			b.getRowSetBuilder().addRows(project(e.getValue(), scanner.getQueryOptions()));
		}
		done.run(b.build());
	}

	private List<ServiceContractMsg.Column> keyColumns(int tableId) {
		List<ServiceContractMsg.Column> columns = new ArrayList<>();
		for (Schema.IndexColumnMetadata c : tables.get(tableId).getIndexes(0).getColumnsList()) {
			columns.add(ServiceContractMsg.Column.newBuilder().setColumnId(c.getColumnId()).build());
		}
		return columns;
	}

	@Override
	public void queryNext(RpcController c, ServiceContractMsg.QueryNextRequest r,
			RpcCallback<ServiceContractMsg.QueryResponse> done) {
		done.run(ServiceContractMsg.QueryResponse.newBuilder()
			.setStatus(status(StatusCode.OPERATION_NOT_SUPPORTED, "QueryNext is not supported")).build());
	}

	@Override
	public void beginTransaction(RpcController c, ServiceContractMsg.BeginTransactionRequest r,
			RpcCallback<ServiceContractMsg.BeginTransactionResponse> done) {
		String txn = r.getTableGroup().getTableGroupId() + ":" + r.getTableGroup().getShardId();
		transactions.computeIfAbsent(txn, k -> new HashSet<>()).add(r.getTransaction().getId());
		done.run(ServiceContractMsg.BeginTransactionResponse.newBuilder().setStatus(status(StatusCode.OK, ""))
			.setTransactionId(r.getTransaction().getId()).build());
	}

	@Override
	public void commitTransaction(RpcController c, ServiceContractMsg.CommitTransactionRequest r,
			RpcCallback<ServiceContractMsg.NonQueryResponse> done) {
		String txn = r.getTableGroup().getTableGroupId() + ":" + r.getTableGroup().getShardId();
		if (!transactions.getOrDefault(txn, new HashSet<>()).remove(r.getTransactionId())) {
			done.run(error(StatusCode.OPERATION_INVALID_ARGUMENT, "transaction " + r.getTransactionId() + " is not open on shard " + txn));
			return;
		}
		for (ServiceContractMsg.UpsertRecordBatchRequest batch : pending.getOrDefault(txn, new ArrayList<>())) {
			applyBatch(batch);
		}
		pending.remove(txn);
		done.run(ok());
	}

	// ---------------------------------------------------------------- key order

	static int compare(Cell a, Cell b) {
		if (a.hasSint32() || b.hasSint32()) {
			return Integer.compare(a.getSint32(), b.getSint32());
		} else if (a.hasSint64() || b.hasSint64()) {
			return Long.compare(a.getSint64(), b.getSint64());
		} else if (a.hasBytes() || b.hasBytes()) {
			return ByteString.unsignedLexicographicalComparator().compare(a.getBytes(), b.getBytes());
		} else if (a.hasFloat() || b.hasFloat()) {
			return Float.compare(a.getFloat(), b.getFloat());
		} else if (a.hasDouble() || b.hasDouble()) {
			return Double.compare(a.getDouble(), b.getDouble());
		}
		return Boolean.compare(a.getBool(), b.getBool());
	}

	/** Compares a key with a (possibly shorter) prefix over the prefix's cells. */
	static int comparePrefix(List<Cell> key, List<Cell> prefix) {
		for (int i = 0; i < prefix.size() && i < key.size(); i++) {
			int cmp = compare(key.get(i), prefix.get(i));
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	static final Comparator<List<Cell>> KEYS = (a, b) -> {
		int cmp = comparePrefix(a, b);
		return cmp != 0 ? cmp : Integer.compare(a.size(), b.size());
	};
}
