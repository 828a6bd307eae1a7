/*
 * Gives a client handle to one table: it builds primary-key and row messages, works out which
 * shard a key belongs to, and sends reads, writes, deletes, bulk loads and scans through the proxy
 * services held at construction. Every builder and locateShard fold their cells into one int with
 * the table's ShardFunction and ShardFunction.merge, then take Integer.remainderUnsigned against
 * RangeSplitUtil.RANGE_END. Single-row operations check the primary-key cell count first, then
 * wait for a request slot on the shared request monitor, then hand off to a request object. The
 * schema, column cache and shard function are fixed when the Table is built; only the version
 * fields and the table id can change afterwards.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.fun.HashShardFunction;
import com.alibaba.blink.store.client.fun.IdentityShardFunction;
import com.alibaba.blink.store.client.fun.RandomShardFunction;
import com.alibaba.blink.store.client.fun.SearchHashShardFunction;
import com.alibaba.blink.store.client.fun.ShardFunction;
import com.alibaba.blink.store.client.fun.WithNullHashShardFunction;
import com.alibaba.blink.store.client.rpc.BulkLoader;
import com.alibaba.blink.store.client.rpc.ColumnObject;
import com.alibaba.blink.store.client.rpc.ColumnObjectCache;
import com.alibaba.blink.store.client.rpc.SMProxyService;
import com.alibaba.blink.store.client.rpc.SSProxyService;
import com.alibaba.blink.store.client.rpc.request.BatchUpsertRequest;
import com.alibaba.blink.store.client.rpc.request.DeleteRequest;
import com.alibaba.blink.store.client.rpc.request.GetRequest;
import com.alibaba.blink.store.client.rpc.request.InsertRequest;
import com.alibaba.blink.store.client.rpc.request.MultiDeleteRequest;
import com.alibaba.blink.store.client.rpc.request.MultiGetRequest;
import com.alibaba.blink.store.client.rpc.request.UpdateRequest;
import com.alibaba.blink.store.client.rpc.request.UpsertRequest;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.meta.TableSchema;
import com.alibaba.blink.store.core.meta.TypeParameter;
import com.alibaba.blink.store.core.rpc.AsyncUtils;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.util.RangeSplitUtil;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shaded.store.client.com.google.common.collect.Lists;

@InterfaceAudience.Public
public class Table {

	private static Logger LOG = LoggerFactory.getLogger(Table.class);

	/**
	 * One BulkLoader per Table, bound to the same SSProxyService; bulkLoad, asyncBulkLoad and
	 * flushRecordBatch all go through it, so buffered records are shared between them.
	 */
	private final BulkLoader bulkLoader;
	private SMProxyService smProxyService;
	private SSProxyService ssProxyService;
	private String tableGroupName;
	private int tableId;
	private String tableName;
	private TableSchema schema;
	private ColumnObjectCache columnObjects;
	/**
	 * Chosen once from the schema's shard function name and shared by locateShard and every
	 * builder, so all shard values for this table are computed the same way.
	 */
	private ShardFunction shardFunction;
	/**
	 * Volatile so that a setter called on one thread is visible to readers on other threads
	 * without locking; the two versions are written separately, not as one atomic pair.
	 */
	private volatile long latestTgVersion;
	private volatile long tableVersion;
	/**
	 * Zero-based schema positions (column id minus one) of the shard columns, in schema column
	 * order; locateShard reads cells at these positions.
	 */
	private List<Integer> shardColumnIndexes;

	@InterfaceAudience.Internal
	public Table(
		SMProxyService smProxyService,
		SSProxyService ssProxyService,
		String tableName,
		TableSchema schema) {
		this.smProxyService = smProxyService;
		this.ssProxyService = ssProxyService;
		this.tableGroupName = schema.getTableGroupName();
		this.tableId = schema.getTableId();
		this.tableName = tableName;
		this.schema = schema;
		this.latestTgVersion = schema.getLatestTgVersion();
		this.tableVersion = schema.getTableVersion();
		this.columnObjects = new ColumnObjectCache(schema);
		this.shardFunction = makeShardFunction(schema.getShardFun());
		this.bulkLoader = new BulkLoader(ssProxyService);
		// Presized from the column cache's shard count, but filled from the schema's isShard
		// flags, which decide what the list actually holds.
		shardColumnIndexes = new ArrayList(columnObjects.getShardColumnsCount());
		for (ColumnSchema column : schema.getColumns()) {
			if (column.isShard()) {
				shardColumnIndexes.add(column.getColumnId() - 1);
			}
		}
		// An empty list makes locateShard draw a random shard value for every call.
		if (shardColumnIndexes.size() == 0) {
			// if no shard, we generate shard number randomly.
			LOG.info("Table {} has no shard columns, using RandomShardFunction.", tableName);
		}
	}

	/**
	 * A null name falls back to hash sharding, and names are compared case-insensitively, so
	 * "HASH" and "hash" pick the same instance.
	 */
	private ShardFunction makeShardFunction(String shardFun) {
		if (shardFun == null) {
			return HashShardFunction.INSTANCE;
		} else if (IdentityShardFunction.NAME.equalsIgnoreCase(shardFun)) {
			return IdentityShardFunction.INSTANCE;
		} else if (HashShardFunction.NAME.equalsIgnoreCase(shardFun)) {
			return HashShardFunction.INSTANCE;
		} else if (WithNullHashShardFunction.NAME.equalsIgnoreCase(shardFun)) {
			return WithNullHashShardFunction.INSTANCE;
		} else if (SearchHashShardFunction.NAME.equalsIgnoreCase(shardFun)) {
			return SearchHashShardFunction.INSTANCE;
		} else {
			// Thrown out of the constructor, so a schema naming an unknown function can never
			// produce a Table.
			throw new IllegalArgumentException("not supported ShardFunction type: " + shardFun);
		}
	}

	public String getTableName() {
		return tableName;
	}

	public TableSchema getSchema() {
		return schema;
	}

	public long getLatestTgVersion() {
		return latestTgVersion;
	}

	public long getTableVersion() {
		return tableVersion;
	}

	/**
	 * tableId is not volatile, and builders copy it when they are created, so PkCellsBuilder or
	 * RowBuilder objects made before this call keep the old id.
	 */
	public void setTableId(int tableId) {
		this.tableId = tableId;
	}

	public int getTableId() {
		return tableId;
	}

	@InterfaceAudience.Internal
	public SSProxyService getSsProxyService() {
		return ssProxyService;
	}

	@InterfaceAudience.Internal
	public BulkLoader getBulkLoader() {
		return bulkLoader;
	}

	@InterfaceAudience.Internal
	public SMProxyService getSmProxyService() {
		return smProxyService;
	}

	public String getTableGroupName() {
		return tableGroupName;
	}

	@InterfaceAudience.Internal
	public ColumnObject getColumnObject(String columnName) {
		return columnObjects.get(columnName);
	}

	@InterfaceAudience.Internal
	public ColumnObjectCache getColumnObjectCache() {
		return columnObjects;
	}

	@InterfaceAudience.Internal
	public ShardFunction getShardFunction() {
		return shardFunction;
	}

	public void setLatestTgVersion(long latestTgVersion) {
		this.latestTgVersion = latestTgVersion;
	}

	public void setTableVersion(long tableVersion) {
		this.tableVersion = tableVersion;
	}

	/**
	 * Locate shard.
	 *
	 * @param cells
	 * @return ShardLocation
	 * @throws RpcException
	 */
	public ShardLocation locateShard(List<Cell> cells) throws RpcException {
		// The cells must cover every schema column in schema order, because shard positions are
		// taken from column ids and not from names.
		if (cells.size() != schema.getColumns().size()) {
			throw new IllegalArgumentException("Cells size does not match table column size");
		}
		int shardValue = 0;
		boolean shardValueSet = false;
		// With shard columns at positions 0 and 2, the first cell's value is taken as is and the
		// second is combined with ShardFunction.merge, so the result depends on the values of all
		// shard columns.
		for (int shardColumnIndex : shardColumnIndexes) {
			int cellShardValue = cells.get(shardColumnIndex).toShardValue(shardFunction);
			if (!shardValueSet) {
				shardValueSet = true;
				shardValue = cellShardValue;
			} else {
				shardValue = ShardFunction.merge(shardValue, cellShardValue);
			}
		}
		// A table without shard columns gets a fresh random value on each call, so two calls with
		// the same cells can land on different shards.
		if (shardColumnIndexes.size() == 0) {
			shardValue = RandomShardFunction.INSTANCE.next();
		}
		// remainderUnsigned reads a negative hash as its unsigned 32-bit value (-1 as 4294967295)
		// before taking the remainder, so for a positive RANGE_END the result is never negative.
		shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);

		// Looked up through the SM proxy environment's locator for the schema's store name;
		// getShardLocations uses the SS proxy's locator instead.
		return smProxyService.getEnvironment().getShardLocator(
			getSchema().getStoreName())
			.locateShardAndRefreshIfEmpty(
				getSchema().getTableGroupName(), shardValue);

	}

	/**
	 * Create ShardLocateTool.
	 *
	 * @return ShardLocateTool
	 * @throws RpcException
	 */
	public ShardLocateTool createShardLocateTool() throws RpcException {
		// Fetches the full shard location list once, so the tool is bound to the assignment at
		// creation time and inherits the partitioned-table rejection of getShardLocations.
		return new ShardLocateTool(shardColumnIndexes, getShardLocations(), schema, shardFunction);
	}

	/**
	 * Get all shard locations.
	 *
	 * @return list of ShardLocations
	 * @throws RpcException
	 */
	public List<ShardLocation> getShardLocations() throws RpcException {
		// Partitioned tables are refused with an RpcException before any locator call is made.
		if (!schema.getPartitionColumns().isEmpty()) {
			throw new RpcException("getShardLocations is not allowed when partitioned table");
		}
		return ssProxyService.getShardLocator().getShardsAndRefreshIfEmpty(tableGroupName);
	}

	/**
	 * Get all shard locations force.
	 *
	 * @param ignoreRetryFrequencyProtection is ignoreRetryFrequencyProtection
	 * @return list of ShardLocations
	 * @throws RpcException
	 */
	public List<ShardLocation> getShardLocationsForce(
		boolean ignoreRetryFrequencyProtection) throws RpcException {
		if (!schema.getPartitionColumns().isEmpty()) {
			throw new RpcException("getShardLocationsForce is not allowed when partitioned table");
		}
		// Blocks on the refresh future through AsyncUtils.parseFuture, so the caller waits for the
		// refreshed list and any failure surfaces as an RpcException.
		return AsyncUtils.parseFuture(ssProxyService.getShardLocator().asyncRefreshShardAssignInfo(tableGroupName, null,
			ignoreRetryFrequencyProtection));
	}

	/**
	 * A wrong key cell count throws IllegalArgumentException before a request slot is taken.
	 */
	public RowData get(PkCells get, QueryOptions queryOptions) throws RpcException {
		checkPkColumnsCount(get.getCells());
		// Called on the caller's thread; the async variants below do the same, so whatever this
		// waits on happens before any future is returned.
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new GetRequest(this, ssProxyService, get, queryOptions).handle();
	}

	public CompletableFuture<RowData> asyncGet(PkCells get, QueryOptions queryOptions) {
		checkPkColumnsCount(get.getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new GetRequest(this, ssProxyService, get, queryOptions).asyncHandle();
	}

	/**
	 * No key count check here; the RowSet is expected to come from RowSetBuilder, whose setColumns
	 * checks the key and shard column counts.
	 */
	public List<RowData> multiGet(RowSet gets, QueryOptions queryOptions) throws RpcException {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new MultiGetRequest(this, ssProxyService, gets, queryOptions).handle();
	}

	public CompletableFuture<List<RowData>> asyncMultiGet(RowSet gets, QueryOptions queryOptions) {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new MultiGetRequest(this, ssProxyService, gets, queryOptions).asyncHandle();
	}

	/**
	 * Returns the int from InsertRequest.handle; unlike the other single-row requests,
	 * InsertRequest is not given this Table.
	 */
	public int insert(PkCells pkCells, RowData rowData) throws RpcException {
		checkPkColumnsCount(pkCells.getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new InsertRequest(ssProxyService, pkCells, rowData).handle();
	}

	public CompletableFuture<Integer> asyncInsert(
		PkCells pkCells,
		RowData rowData) {
		checkPkColumnsCount(pkCells.getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new InsertRequest(ssProxyService, pkCells, rowData).asyncHandle();
	}

	/**
	 * The key cells come from the Row's PkCells, which RowBuilder assembles, so update and upsert
	 * share the same key check.
	 */
	public int update(Row update) throws RpcException {
		checkPkColumnsCount(update.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpdateRequest(this, ssProxyService, update).handle();
	}

	public CompletableFuture<Integer> asyncUpdate(Row update) {
		checkPkColumnsCount(update.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpdateRequest(this, ssProxyService, update).asyncHandle();
	}

	/**
	 * Deletes by key only; the count check covers just the number of key cells, not their names or
	 * types.
	 */
	public int delete(PkCells pkCells) throws RpcException {
		checkPkColumnsCount(pkCells.getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new DeleteRequest(this, ssProxyService, pkCells).handle();
	}

	public CompletableFuture<Integer> asyncDelete(PkCells pkCells) {
		checkPkColumnsCount(pkCells.getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new DeleteRequest(this, ssProxyService, pkCells).asyncHandle();
	}

	/**
	 * The affected result is typed by the cell lists of the rows, as with batchUpsert and
	 * bulkLoad.
	 */
	public BatchAffected<List<Cell>> multiDelete(RowSet deletes) throws RpcException {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new MultiDeleteRequest(this, ssProxyService, deletes).handle();
	}

	public CompletableFuture<BatchAffected<List<Cell>>> asyncMultiDelete(RowSet deletes) {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new MultiDeleteRequest(this, ssProxyService, deletes).asyncHandle();
	}

	/**
	 * Uses WriteOptions.DEFAULT; the overload below takes explicit options and otherwise follows
	 * the same path.
	 */
	public int upsert(Row upsert) throws RpcException {
		checkPkColumnsCount(upsert.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpsertRequest(this, ssProxyService, WriteOptions.DEFAULT, upsert).handle();
	}

	public CompletableFuture<Integer> asyncUpsert(Row upsert) {
		checkPkColumnsCount(upsert.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpsertRequest(this, ssProxyService, WriteOptions.DEFAULT, upsert).asyncHandle();
	}

	public int upsert(Row upsert, WriteOptions writeOptions) throws RpcException {
		checkPkColumnsCount(upsert.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpsertRequest(this, ssProxyService, writeOptions, upsert).handle();
	}

	public CompletableFuture<Integer> asyncUpsert(Row upsert, WriteOptions writeOptions) {
		checkPkColumnsCount(upsert.getPkCells().getCells());
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new UpsertRequest(this, ssProxyService, writeOptions, upsert).asyncHandle();
	}

	/**
	 * Batch writes skip the per-key count check and rely on RowSetBuilder having checked the
	 * columns.
	 */
	public BatchAffected<List<Cell>> batchUpsert(RowSet upserts) throws RpcException {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new BatchUpsertRequest(this, ssProxyService, WriteOptions.DEFAULT, upserts).handle();
	}

	public CompletableFuture<BatchAffected<List<Cell>>> asyncBatchUpsert(RowSet upserts) {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new BatchUpsertRequest(this, ssProxyService, WriteOptions.DEFAULT, upserts).asyncHandle();
	}

	public BatchAffected<List<Cell>> batchUpsert(RowSet upserts, WriteOptions writeOptions) throws RpcException {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new BatchUpsertRequest(this, ssProxyService, writeOptions, upserts).handle();
	}

	public CompletableFuture<BatchAffected<List<Cell>>> asyncBatchUpsert(RowSet upserts, WriteOptions writeOptions) {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return new BatchUpsertRequest(this, ssProxyService, writeOptions, upserts).asyncHandle();
	}

	/**
	 * Shares this table's column cache with the packager, so column lookups resolve against the
	 * same schema snapshot.
	 */
	public WriteRequestPackager createWriteRequestPackager(List<String> columnNames, WriteOptions writeOptions) {
		return new WriteRequestPackager(this, ssProxyService, writeOptions, columnObjects, columnNames);
	}

	/**
	 * Upsert multiple rows into the store through the bulk loader.
	 *
	 * @param upserts
	 * @return the affected result of this operation.
	 * @throws RpcException if the load fails.
	 */
	public BatchAffected<List<Cell>> bulkLoad(RowSet upserts) throws RpcException {
		// Waits for a slot like other writes, then the shared BulkLoader decides how to send the
		// rows.
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return bulkLoader.load(this, upserts);
	}

	public CompletableFuture<BatchAffected<List<Cell>>> asyncBulkLoad(RowSet upserts) {
		ssProxyService.getRequestMonitor().waitForRequestSlot();
		return bulkLoader.asyncLoad(this, upserts);
	}

	/**
	 * Does not wait for a request slot, unlike bulkLoad and asyncBulkLoad.
	 */
	public BatchAffected<Integer> flushRecordBatch() throws RpcException {
		return bulkLoader.flush(this);
	}

	/**
	 * Compares only the number of key cells with the key column count from the cache; order, names
	 * and types are checked elsewhere or not at all.
	 */
	private void checkPkColumnsCount(List<ServiceContractMsg.Cell> pkCells) {
		if (pkCells.size() != columnObjects.getPkColumnsCount()) {
			throw new IllegalArgumentException("pk columns count is no match, expect "
				+ columnObjects.getPkColumnsCount() + ", actually " + pkCells.size());
		}
	}

	/**
	 * Names and raw cells are paired by index, so rawCells needs at least as many entries as
	 * columns; any extra raw cells are ignored.
	 */
	public RowData createRowData(List<String> columns, List<ServiceContractMsg.Cell> rawCells) {
		List<Cell> cells = new ArrayList(rawCells.size());
		// Each raw cell is wrapped using the schema of the column at the same index, so the order
		// of names decides how each raw cell is read.
		for (int index = 0; index < columns.size(); index++) {
			ColumnSchema columnSchema = getColumnObject(columns.get(index)).getColumnSchema();
			cells.add(Cell.createCell(columnSchema, rawCells.get(index)));
		}
		return new RowData(columns, cells);
	}

	public RowSetBuilder newRowSetBuilder() {
		return new RowSetBuilder(columnObjects);
	}

	/**
	 * The builder copies tableGroupName, tableId and shardFunction now, so later changes to this
	 * Table do not reach it.
	 */
	public PkCellsBuilder newPkCellsBuilder() {
		return new PkCellsBuilder(tableGroupName, tableId, shardFunction, columnObjects);
	}

	/**
	 * Passes whether the schema has any shard columns, which decides whether RowBuilder hashes key
	 * cells or shard cells.
	 */
	public RowBuilder newRowBuilder() {
		return new RowBuilder(
			tableGroupName, tableId, shardFunction, columnObjects, schema.getShardColumns().size() > 0);
	}

	/**
	 * Fails with RuntimeException for an unknown column or a column whose type parameter is not
	 * decimal.
	 */
	public DecimalCellBuilder newDecimalCellBuilder(String colName) {
		if (!schema.getSchemaMap().containsKey(colName)) {
			throw new RuntimeException("Table " + tableName + " does not contains column " + colName);
		}
		TypeParameter typeParameter = schema.getSchemaMap().get(colName).getTypeParameter();
		if (!(typeParameter instanceof TypeParameter.DecimalTypeParameters)) {
			throw new RuntimeException("Underlying Column " + colName + " is not decimal type");
		}
		TypeParameter.DecimalTypeParameters decimalTypeParameters =
			(TypeParameter.DecimalTypeParameters) typeParameter;
		// Precision and scale are copied from the column's type parameters, so cells built later
		// follow this schema snapshot.
		return new DecimalCellBuilder(decimalTypeParameters.getPrecision(), decimalTypeParameters.getScale());
	}

	/**
	 * Reads three defaults from the environment configuration, falling back to 1000 rows, 2000
	 * prefetched rows and 1024 * 1024 = 1048576 bytes.
	 */
	public ResultScanner createScanner(ScanOptions scanOptions) throws RpcException {
		int batchSize = smProxyService.getEnvironment().getConf().getInteger("store.client.scanner.batch.size", 1000);
		int cachePreFetchCount = smProxyService.getEnvironment().getConf().getInteger(
			"store.client.scanner.cache.prefetch.count", 2000);
		int byteSize = smProxyService.getEnvironment().getConf().getInteger(
			"store.client.scanner.byte.size", 1024 * 1024);
		// Only values that are zero or negative are replaced, and the caller's ScanOptions object
		// is changed in place; a batch of 0 with the key unset becomes 1000, while a batch of 50
		// stays 50.
		if (scanOptions.getBatch() <= 0) {
			scanOptions.setBatch(batchSize);
		}
		if (scanOptions.getCachePreFetchCount() <= 0) {
			scanOptions.setCachePreFetchCount(cachePreFetchCount);
		}
		if (scanOptions.getByteSize() <= 0) {
			scanOptions.setByteSize(byteSize);
		}
		// The scanner gets this Table and the completed options; the defaults above are applied
		// before it is built.
		return new AsyncClientScanner(this, scanOptions);
	}

	/**
	 * Collects key cells in the order they are added and folds the shard value as it goes; build
	 * folds that value into the range and wraps everything in a PkCells.
	 */
	public static class PkCellsBuilder {
		private String tableGroupName;
		private int tableId;
		private ShardFunction shardFunction;
		private ColumnObjectCache columnObjects;
		private boolean shardValueSet = false;
		/**
		 * Starts at -1 and stays there if no cell adds to the shard value.
		 */
		private int shardValue = -1;
		private List<ServiceContractMsg.Column> columns;
		private List<ServiceContractMsg.Cell> cells;

		PkCellsBuilder(
			String tableGroupName,
			int tableId,
			ShardFunction function,
			ColumnObjectCache columnObjects) {
			this.tableGroupName = tableGroupName;
			this.tableId = tableId;
			this.shardFunction = function;
			this.columnObjects = columnObjects;
			this.columns = Lists.newLinkedList();
			this.cells = Lists.newLinkedList();
		}

		/**
		 * A missing column and a column that is not part of the key both end in the same "is not
		 * pk" error, and a null cell for a key column is refused.
		 */
		public PkCellsBuilder add(String column, Cell cell) {
			ColumnObject columnObject = columnObjects.get(column);
			if (columnObject != null && columnObject.isPk()) {
				if (cell == null) {
					throw new IllegalArgumentException(column + " should not be null");
				}
				ColumnSchema.Type type = columnObject.getType();
				// Types must match exactly; there is no widening between cell types.
				if (type != cell.getType()) {
					throw new IllegalArgumentException(column + " should be type: " + type.getName());
				}
				// Only pk columns reach this point, so a shard column that is not part of the pk
				// is rejected below as "is not pk" and never contributes to the shard value. A table
				// without shard columns hashes its pk cells, as RowBuilder does.
				if (columnObject.isShardColumn() || columnObjects.getShardColumnsCount() == 0) {
					int cellShardValue = cell.toShardValue(shardFunction);
					if (!shardValueSet) {
						shardValueSet = true;
						shardValue = cellShardValue;
					} else {
						shardValue = ShardFunction.merge(shardValue, cellShardValue);
					}
				}
				// Column and cell are appended as a pair, so the order of add calls is the order
				// of the key sent to the server.
				columns.add(columnObject.getColumn());
				cells.add(cell.getData());
				return this;
			}
			throw new IllegalArgumentException(column + " is not pk");
		}

		@InterfaceAudience.Internal
		public PkCellsBuilder add(String column, ServiceContractMsg.Cell pbCell) {
			ColumnObject columnObject = columnObjects.get(column);
			if (columnObject != null && columnObject.isPk()) {
				if (pbCell == null) {
					throw new IllegalArgumentException(column + " should not be null");
				}
				ColumnSchema.Type type = columnObject.getType();
				if (!Cell.isType(type, pbCell)) {
					throw new IllegalArgumentException(column + " should be type: " + type.getName());
				}
				// The shard value is computed from the column's declared type and the raw cell,
				// since there is no Cell wrapper to ask.
				if (columnObject.isShardColumn()) {
					int cellShardValue = Cell.toShardValue(
						type, pbCell, shardFunction);
					if (!shardValueSet) {
						shardValueSet = true;
						shardValue = cellShardValue;
					} else {
						shardValue = ShardFunction.merge(shardValue, cellShardValue);
					}
				}
				columns.add(columnObject.getColumn());
				cells.add(pbCell);
				return this;
			}
			throw new IllegalArgumentException(column + " is not pk");
		}

		/**
		 * Can be called more than once; a value already in range comes out of the second fold
		 * unchanged.
		 */
		public PkCells build() {
			// Applies the same unsigned mod-65536 fold as Table.locateShard. If no shard value
			// was set, the initial -1 becomes 65535, so every such key goes to the same slot;
			// nothing random is drawn here.
			shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);
			return new PkCells(tableGroupName, tableId, columns, cells, shardValue);
		}
	}

	/**
	 * Splits added cells into key and non-key lists and computes one shard value, then packs the
	 * key side into a PkCells inside the Row.
	 */
	public static class RowBuilder {
		private String tableGroupName;
		private int tableId;
		private ShardFunction shardFunction;
		private ColumnObjectCache columnObjects;
		private boolean shardValueSet = false;
		private boolean hasShardColumns;
		/**
		 * Starts at -1; build replaces it with a random value only when nothing was set and there
		 * are no key columns.
		 */
		private int shardValue = -1;
		private List<ServiceContractMsg.Column> pkColumns;
		private List<ServiceContractMsg.Cell> pkCells;
		private List<ServiceContractMsg.Column> columns;
		private List<ServiceContractMsg.Cell> cells;

		RowBuilder(
			String tableGroupName,
			int tableId,
			ShardFunction function,
			ColumnObjectCache columnObjects,
			boolean hasShardColumns) {
			this.tableGroupName = tableGroupName;
			this.tableId = tableId;
			this.shardFunction = function;
			this.columnObjects = columnObjects;
			this.pkColumns = Lists.newLinkedList();
			this.pkCells = Lists.newLinkedList();
			this.columns = Lists.newLinkedList();
			this.cells = Lists.newLinkedList();
			this.hasShardColumns = hasShardColumns;
		}

		/**
		 * Unknown columns are refused; types are checked only for key columns, and non-key cells
		 * may be null.
		 */
		public RowBuilder add(String column, Cell cell) {
			ColumnObject columnObject = columnObjects.get(column);
			if (columnObject == null) {
				throw new IllegalArgumentException("unknown column " + column);
			}
			ColumnSchema.Type type = columnObject.getType();
			// The type check runs only for a non-null key cell; a null key cell is refused just
			// below instead.
			if (columnObject.isPk() && cell != null && type != cell.getType()) {
				throw new IllegalArgumentException(column + " should be type: " + type.getName());
			}

			if (columnObject.isPk()) {
				if (cell == null) {
					throw new IllegalArgumentException(column + " should not be null");
				}
				pkColumns.add(columnObject.getColumn());
				pkCells.add(cell.getData());
				// Without shard columns, every key cell adds to the shard value, so the same key
				// always hashes the same way.
				if (!hasShardColumns) {
					int cellShardValue = cell.toShardValue(shardFunction);
					if (!shardValueSet) {
						shardValueSet = true;
						shardValue = cellShardValue;
					} else {
						shardValue = ShardFunction.merge(shardValue, cellShardValue);
					}
				}
			} else {
				columns.add(columnObject.getColumn());
				// A null non-key cell is sent as the protobuf default Cell instance, keeping the
				// columns and cells lists the same length.
				cells.add(cell != null ? cell.getData() : ServiceContractMsg.Cell.getDefaultInstance());
			}

			// With shard columns, only non-null shard column cells add to the shard value, whether
			// or not they are key columns.
			if (cell != null && columnObject.isShardColumn()) {
				int cellShardValue = cell.toShardValue(shardFunction);
				if (!shardValueSet) {
					shardValueSet = true;
					shardValue = cellShardValue;
				} else {
					shardValue = ShardFunction.merge(shardValue, cellShardValue);
				}
			}
			return this;
		}

		/**
		 * The shard value is folded into the range the same way as in locateShard and
		 * PkCellsBuilder.build.
		 */
		public Row build() {
			// Random only for rows with neither a shard value nor key columns; rows that have key
			// columns but no shard value keep -1 before the fold.
			if (!shardValueSet && pkColumns.size() == 0) {
				shardValue = RandomShardFunction.INSTANCE.next();
			}
			shardValue = Integer.remainderUnsigned(shardValue, RangeSplitUtil.RANGE_END);
			return new Row(new PkCells(tableGroupName, tableId, pkColumns, pkCells, shardValue), columns, cells);
		}
	}

	/**
	 * Checks a column list against the table's key and shard columns and records where the shard
	 * columns sit, then packs rows into a RowSet.
	 */
	public static class RowSetBuilder {
		private ColumnObjectCache columnObjects;
		private List<ServiceContractMsg.Column> columns;
		/**
		 * Positions in the list given to setColumns, not schema positions, so the same shard
		 * column can have a different index here than in Table's list.
		 */
		private List<Integer> shardColumnIndexes;
		private List<List<Cell>> rows;

		/**
		 * Private, so instances come only from Table.newRowSetBuilder with that table's column
		 * cache.
		 */
		private RowSetBuilder(ColumnObjectCache columnObjects) {
			this.columnObjects = columnObjects;
			this.shardColumnIndexes = new ArrayList(columnObjects.getShardColumnsCount());
		}

		/**
		 * Every name must be known; the list must hold exactly all key columns and all shard
		 * columns, in any order.
		 */
		public RowSetBuilder setColumns(List<String> columnNames) {
			List<String> pkColumns = new ArrayList(columnObjects.getPkColumnsCount());
			columns = Lists.newArrayListWithExpectedSize(columnNames.size());
			for (int i = 0; i < columnNames.size(); ++i) {
				String columnName = columnNames.get(i);
				ColumnObject columnObject = columnObjects.get(columnName);
				if (columnObject == null) {
					throw new IllegalArgumentException("unknown column " + columnName);
				}
				if (columnObject.isShardColumn()) {
					// For columns ["id", "region", "v"] with "region" as the only shard column,
					// this records index 1.
					shardColumnIndexes.add(i);
				}
				if (columnObject.isPk()) {
					pkColumns.add(columnName);
				}
				columns.add(columnObject.getColumn());
			}
			// Both checks run after the loop, so an unknown name fails first and a count mismatch
			// fails only once all names are resolved.
			checkPkColumnsCount(pkColumns);
			checkShardColumnsCount();
			return this;
		}

		private void checkPkColumnsCount(List<String> pkColumns) {
			if (pkColumns.size() != columnObjects.getPkColumnsCount()) {
				throw new IllegalArgumentException("pk columns count is no match, expect " +
					columnObjects.getPkColumnsCount() + ", actually " + pkColumns.size());
			}
		}

		private void checkShardColumnsCount() {
			if (shardColumnIndexes == null) {
				throw new IllegalArgumentException("shard column is not set");
			}
			if (shardColumnIndexes.size() != columnObjects.getShardColumnsCount()) {
				throw new IllegalArgumentException("shard columns count is no match, expect " +
					columnObjects.getShardColumnsCount() + ", actually " + shardColumnIndexes.size());
			}
		}

		/**
		 * Stores the caller's list as given; rows are not checked against the column list here.
		 */
		public RowSetBuilder setRows(List<List<Cell>> rows) {
			this.rows = rows;
			return this;
		}

		/**
		 * Passes the recorded shard positions so the RowSet can compute shard values from the
		 * cells of each row.
		 */
		public RowSet build() {
			return new RowSet(shardColumnIndexes, columns, rows, columnObjects);
		}
	}

	/**
	 * Holds the precision and scale taken from a decimal column by Table.newDecimalCellBuilder.
	 */
	public static class DecimalCellBuilder {
		private final int precision;
		private final int scale;

		public DecimalCellBuilder(int precision, int scale) {
			this.precision = precision;
			this.scale = scale;
		}

		/**
		 * Only the scale is passed to Cell.ofDecimal; the stored precision is not used in this
		 * method.
		 */
		public Cell.DecimalCell build(BigDecimal decimal) {
			return Cell.ofDecimal(decimal, scale);
		}
	}
}
