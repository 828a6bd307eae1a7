package examples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.blink.store.client.BatchAffected;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.ResultScanner;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.RowSet;
import com.alibaba.blink.store.client.ScanOptions;
import com.alibaba.blink.store.client.ScanResult;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.WriteOptions;
import com.alibaba.blink.store.client.WriteRequestPackager;
import com.alibaba.blink.store.client.util.FrontendAccessToken;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.hologres.client.Hologres;
import com.alibaba.niagara.common.NiagaraTgOptions;

import hologres.standin.HologresStandIn;

/**
 * Starts the Hologres stand-in (frontend objects in PostgreSQL, store server on erpc), creates a table
 * group and a table, and runs each store client job through BlinkStore, Table, FrontendClient and the
 * Hologres facade, printing what comes back. {@code store [database]}.
 */
public class StoreExample {

	static final List<String> ALL = Arrays.asList("id", "name", "score");

	public static void run(String[] args) throws Exception {
		String db = args.length > 0 ? args[0] : "holo_store";
		try (HologresStandIn holo = new HologresStandIn(db)) {
			System.out.println("stand-in: frontend " + HologresStandIn.FRONTEND_HOST + ":" + HologresStandIn.FRONTEND_PORT + "/" + db
				+ ", store server port " + holo.getPort());
			System.out.println("table group tg_orders id=" + holo.createTableGroup("tg_orders", 4)
				+ ", table orders id=" + holo.createTable("tg_orders", "orders", "id", "id", "id INT64", "name STRING", "score DOUBLE"));
			Configuration conf = conf(db);

			// 1. store, table group, table
			BlinkStore store = BlinkStore.get(conf, db);
			Table t = store.getTable("orders");
			System.out.println("1. getTable: " + t.getTableName() + " id=" + t.getTableId() + " tg=" + t.getTableGroupName()
				+ " columns=" + t.getSchema().getColumns().size() + "; getTableGroup tg_orders id="
				+ store.getTableGroup("tg_orders").getId() + "; listTableGroup " + store.listTableGroup("tg%"));
			try {
				store.getTable("no_such_table");
			} catch (Exception e) {
				System.out.println("1. getTable(no_such_table): " + e.getClass().getSimpleName() + ": " + e.getMessage());
			}

			// 3. single-row writes
			for (long id = 1; id <= 6; id++) {
				t.upsert(row(t, id, "name" + id, id * 1.5));
			}
			System.out.println("3. upsert ids 1..6: get(2) -> " + t.get(pk(t, 2), new QueryOptions(ALL)));
			t.update(t.newRowBuilder().add("id", Cell.ofInt64(2L)).add("score", Cell.ofDouble(20.0)).build());
			System.out.println("3. update(2, score=20) -> " + t.get(pk(t, 2), new QueryOptions(ALL)));
			t.delete(pk(t, 6));
			System.out.println("3. delete(6) -> get(6) = " + t.get(pk(t, 6), new QueryOptions(ALL)));
			try {
				t.insert(pk(t, 7), null);
			} catch (Exception e) {
				System.out.println("3. insert -> " + e.getMessage());
			}

			// 2. point reads
			System.out.println("2. get(1) -> " + t.get(pk(t, 1), new QueryOptions(ALL)));
			System.out.println("2. asyncGet(3, [name]) -> " + t.asyncGet(pk(t, 3), new QueryOptions(Arrays.asList("name"))).get());
			System.out.println("2. multiGet(1, 99, 4) -> " + t.multiGet(keys(t, 1, 99, 4), new QueryOptions(ALL)));

			// 4. batch writes
			BatchAffected<List<Cell>> up = t.batchUpsert(rows(t, 10, 11, 12));
			BatchAffected<List<Cell>> del = t.multiDelete(keys(t, 11, 12));
			System.out.println("4. batchUpsert 10..12 errors=" + up.getErrorCount() + ", multiDelete 11,12 errors=" + del.getErrorCount()
				+ " -> multiGet(10, 11) " + t.multiGet(keys(t, 10, 11), new QueryOptions(ALL)));

			// 5. bulk load, visible once committed
			BatchAffected<List<Cell>> bulk = t.bulkLoad(rows(t, 20, 21, 22, 23));
			System.out.println("5. bulkLoad 20..23 errors=" + bulk.getErrorCount() + ", before flush get(20) = " + t.get(pk(t, 20), new QueryOptions(ALL)));
			BatchAffected<Integer> flushed = t.flushRecordBatch();
			System.out.println("5. flushRecordBatch: committed shards=" + flushed.getAllAffected().size() + " errors=" + flushed.getErrorCount()
				+ ", get(20) = " + t.get(pk(t, 20), new QueryOptions(ALL)));

			// 6. packaged async writer
			WriteRequestPackager packager = t.createWriteRequestPackager(ALL, WriteOptions.DEFAULT);
			for (long id = 30; id < 35; id++) {
				packager.asyncUpsert(Arrays.asList(Cell.ofInt64(id), Cell.ofString("p" + id), Cell.ofDouble(0.5)));
			}
			packager.asyncDelete(Arrays.asList(Cell.ofInt64(34L), null, null));
			System.out.println("6. packager upsert 30..34, delete 34: waitRequestToFinish -> " + packager.waitRequestToFinish()
				+ ", multiGet(30, 34) " + t.multiGet(keys(t, 30, 34), new QueryOptions(ALL)));

			// 7. scans
			ScanOptions all = new ScanOptions();
			all.setBatch(2);
			System.out.println("7. scan all shards, batch 2: " + scan(t, all));
			ScanOptions prefix = ScanOptions.newPrefixScanOptions(pk(t, 3));
			System.out.println("7. scan key prefix id=3: " + scan(t, prefix));
			ShardLocation shard = t.getShardLocations().get(1);
			ScanOptions range = new ScanOptions();
			range.setStartShardValue(shard.getStartShardValue());
			range.setStopShardValue(shard.getEndShardValue());
			System.out.println("7. scan shard values [" + shard.getStartShardValue() + ", " + shard.getEndShardValue() + "): " + scan(t, range));

			// 8. shard locating
			System.out.println("8. getShardLocations: " + t.getShardLocations());
			System.out.println("8. locateShard(id=1): " + t.createShardLocateTool().locateShard(Arrays.asList(Cell.ofInt64(1L), null, null))
				+ ", Table.locateShard(id=1): " + t.locateShard(Arrays.asList(Cell.ofInt64(1L), null, null)));
			store.close();

			// 9. frontend and the Hologres facade
			String frontend = HologresStandIn.FRONTEND_HOST + ":" + HologresStandIn.FRONTEND_PORT;
			FrontendClient fe = FrontendClient.newFrontendClient(conf);
			FrontendAccessToken token = fe.getFrontendAccessToken("orders", "write");
			System.out.println("9. token: " + token.getToken() + " master " + token.getStoreMasterLocation() + " rpc version " + token.getRpcVersion()
				+ ", meta: " + fe.getTableMeta("orders")
				+ ", shard size: " + fe.getShardSize("orders"));
			Hologres hologres = Hologres.get(conf, db);
			System.out.println("9. Hologres.getTable: " + hologres.getTable("orders").getTableName()
				+ ", getShardSize: " + Hologres.getShardSize(frontend, db, "postgres", "", "orders")
				+ ", getShardLocateTool: " + Hologres.getShardLocateTool(frontend, db, "postgres", "", "orders").getShardLocations().size() + " shards");
			try {
				Hologres.getShardLocateTool(HologresStandIn.FRONTEND_HOST, db, "postgres", "", "orders");
			} catch (IllegalArgumentException e) {
				System.out.println("9. getShardLocateTool(" + HologresStandIn.FRONTEND_HOST + ") -> " + e.getMessage());
			}
		}

		// 10. table group options
		NiagaraTgOptions.TableGroupOptions options = NiagaraTgOptions.TableGroupOptions.newBuilder().setWriteSlowdownMaxMs(200).build();
		NiagaraTgOptions.TableGroupOptions parsed = NiagaraTgOptions.TableGroupOptions.parseFrom(options.toByteArray());
		System.out.println("10. TableGroupOptions " + options.toByteArray().length + " bytes, parsed back: writeSlowdownMaxMs="
			+ parsed.getWriteSlowdownMaxMs() + ", totalMemoryLimit (default)=" + parsed.getTotalMemoryLimit() + ", equal=" + parsed.equals(options));
	}

	static Configuration conf(String db) {
		Configuration conf = new Configuration();
		conf.setString("holo.frontend.host", HologresStandIn.FRONTEND_HOST);
		conf.setInteger("holo.frontend.server.port", HologresStandIn.FRONTEND_PORT);
		conf.setString("holo.frontend.database", db);
		conf.setString("holo.frontend.username", "postgres");
		conf.setString("holo.frontend.password", "");
		conf.setString("holo.frontend.table", "orders");
		return conf;
	}

	static PkCells pk(Table t, long id) {
		return t.newPkCellsBuilder().add("id", Cell.ofInt64(id)).build();
	}

	static com.alibaba.blink.store.client.Row row(Table t, long id, String name, double score) {
		return t.newRowBuilder().add("id", Cell.ofInt64(id)).add("name", Cell.ofString(name)).add("score", Cell.ofDouble(score)).build();
	}

	static RowSet keys(Table t, long... ids) {
		List<List<Cell>> rows = new ArrayList<>();
		for (long id : ids) {
			rows.add(Arrays.asList(Cell.ofInt64(id)));
		}
		return t.newRowSetBuilder().setColumns(Arrays.asList("id")).setRows(rows).build();
	}

	static RowSet rows(Table t, long... ids) {
		List<List<Cell>> rows = new ArrayList<>();
		for (long id : ids) {
			rows.add(Arrays.asList(Cell.ofInt64(id), Cell.ofString("name" + id), Cell.ofDouble(id * 1.5)));
		}
		return t.newRowSetBuilder().setColumns(ALL).setRows(rows).build();
	}

	static List<String> scan(Table t, ScanOptions options) throws Exception {
		List<String> ids = new ArrayList<>();
		try (ResultScanner scanner = t.createScanner(options)) {
			for (ScanResult r : scanner) {
				ids.add(String.valueOf(r.getPkCells().getCells().get(0).getSint64()));
			}
		}
		return ids;
	}
}
