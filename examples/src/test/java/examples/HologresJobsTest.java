/*
 * Runs the connector's bulk-load sink, bulk-read source, scan source, lookup functions and row
 * converter against one HologresStandIn on database holo_test. That instance is started before all
 * tests and closed after them. Each test makes its own tables through HologresExample helpers or
 * the HologresStandIn, and checks results by reading back through JDBC, the store client or
 * HologresExample.OUT. OUT is a static buffer that jobs fill through Keep and that tests read
 * right after a run. Time-zone tests change the JVM default zone and restore it in finally.
 */
package examples;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.sink.HologresBulkloadTableSink;
import com.alibaba.blink.connectors.hologres.table.sink.row.converter.HologresRowUtils;
import com.alibaba.blink.connectors.hologres.table.sink.row.converter.RowToHologresRowBuilderConverter;
import com.alibaba.blink.connectors.hologres.table.source.HologresBulkreadTableSource;
import com.alibaba.blink.connectors.hologres.table.source.HologresScanOffsetState;
import com.alibaba.blink.connectors.hologres.table.source.HologresScanSourceBase;
import com.alibaba.blink.connectors.hologres.table.source.HologresTableSource;
import com.alibaba.blink.connectors.hologres.table.utils.JDBCUtils;
import com.alibaba.blink.store.client.Array;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.table.cache.CacheStrategy;

import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.functions.AsyncTableFunction;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.sources.LookupConfig;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.InternalType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hologres.standin.HologresStandIn;
import shaded.store.client.com.google.protobuf.TextFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The Hologres connector jobs against the Hologres stand-in (PostgreSQL and the store server).
 */
public class HologresJobsTest {

	/**
	 * Set in start and shared by every test; lookupHitMissCache also reads its per-call counter.
	 */
	private static HologresStandIn holo;

	@BeforeClass
	public static void start() throws Exception {
		holo = new HologresStandIn("holo_test");
	}

	@AfterClass
	public static void stop() {
		holo.close();
	}

	/**
	 * Compares rows as sorted strings so the result does not depend on the order in which parallel
	 * subtasks emit them.
	 */
	private static List<String> sorted(Collection<?> rows) {
		List<String> out = new ArrayList<>();
		rows.forEach(r -> out.add(String.valueOf(r)));
		out.sort(null);
		return out;
	}

	@Test
	public void bulkLoad() throws Exception {
		HologresExample.createBulkTable(holo, "t_load");
		// Row 1 puts a comma and quotes in name to check that the text survives the COPY encoding;
		// row 2 is null in every column but id.
		List<Tuple2<Boolean, Row>> rows = Arrays.asList(
			Tuple2.of(true, Row.of(1L, "a,\"b\"", new BigDecimal("1.50"), Date.valueOf("2020-01-01"), Timestamp.valueOf("2020-01-01 10:00:00"), new Integer[]{1, 2})),
			Tuple2.of(true, Row.of(2L, null, null, null, null, null)));
		// The sink's schema as an external RowTypeInfo, paired with a Boolean flag to make the
		// stream's tuple type.
		RowTypeInfo type = (RowTypeInfo) TypeConverters.createExternalTypeInfoFromDataType(HologresExample.bulkSchema().getResultRowType());
		// Parallelism 2, so the sink runs in two subtasks.
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		new HologresBulkloadTableSink(HologresExample.jdbcOptions("holo_test", "t_load"), HologresExample.bulkSchema())
			.emitDataStream(env.fromCollection(rows, new TupleTypeInfo<>(BasicTypeInfo.BOOLEAN_TYPE_INFO, type)));
		env.execute();
		List<String> got = new ArrayList<>();
		try (Connection c = HologresExample.connect("holo_test"); Statement s = c.createStatement();
			ResultSet rs = s.executeQuery("SELECT id, name, price, day, tags FROM t_load ORDER BY id")) {
			while (rs.next()) {
				got.add(rs.getLong(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3) + "|" + rs.getDate(4) + "|" + rs.getString(5));
			}
		}
		// price keeps scale 2 from 1.50, and the integer array reads back as PostgreSQL array
		// text.
		assertEquals(Arrays.asList("1|a,\"b\"|1.50|2020-01-01|{1,2}", "2|null|null|null|null"), got);
	}

	/** The bulk-load sink sends a row to the shard that the store places its key in. */
	@Test
	public void bulkLoadShardOfTextKeys() throws Exception {
		// Eight shards give the text keys room to land in different shards.
		holo.createTableGroup("tg_t_keys", 8);
		holo.createTable("tg_t_keys", "t_keys", "name", "name", "name STRING");
		// The store client's view of the table supplies the expected shard of each key.
		Table table = BlinkStore.get(HologresExample.storeConf("holo_test", "t_keys"), "holo_test").getTable("t_keys");
		HologresBulkloadTableSink.MyMapper mapper = new HologresBulkloadTableSink.MyMapper(
			JDBCUtils.getTool(HologresExample.jdbcOptions("holo_test", "t_keys")), new DataType[]{DataTypes.STRING});
		// Non-ASCII and separator characters in keys check that the mapper places keys as the
		// store does; the key is the assertion message.
		for (String key : new String[]{"北京", "a/b", "x,y", "café", "plain"}) {
			// f0 of the mapper's output is the shard id the sink routes the row to.
			assertEquals(key, table.locateShard(Arrays.asList(Cell.ofString(key))).getShardId(), (int) mapper.map(Tuple2.of(true, Row.of(key))).f0);
		}
	}

	@Test
	public void bulkReadAndProjection() throws Exception {
		HologresExample.createBulkTable(holo, "t_read");
		// Row 2 is all nulls, and the day values are small so their epoch-day numbers are easy to
		// read: 2 and 0.
		HologresExample.sql("holo_test", "INSERT INTO t_read (id, name, price, day, tags) VALUES"
			+ " (1, 'x', 2.5, '1970-01-03', '{7,8}'), (2, NULL, NULL, NULL, NULL), (3, 'z', 0, '1970-01-01', '{9}')");
		HologresBulkreadTableSource source = new HologresBulkreadTableSource(HologresExample.jdbcOptions("holo_test", "t_read"),
			HologresExample.bulkSchema());
		// Expected rows show price at scale 2, day as days since the epoch, the unset timestamp as
		// null and tags as a list.
		assertEquals(Arrays.asList("(1,x,2.50,2,null,[7, 8])", "(2,null,null,null,null,null)", "(3,z,0.00,0,null,[9])"),
			HologresExample.readAll(source));
		// Projection {1, 0} yields name then id; the string sort puts (null,2) first.
		HologresBulkreadTableSource projected = (HologresBulkreadTableSource) source.projectFields(new int[]{1, 0});
		assertEquals("Row(name: VARCHAR, id: BIGINT)", projected.getReturnType().toString());
		assertEquals(Arrays.asList("(null,2)", "(x,1)", "(z,3)"), HologresExample.readAll(projected));
	}

	/**
	 * Runs the bulk-load sink at parallelism 2 over the given flag and row tuples, and returns
	 * when the job ends.
	 */
	private static void load(String table, List<Tuple2<Boolean, Row>> rows) throws Exception {
		RowTypeInfo type = (RowTypeInfo) TypeConverters.createExternalTypeInfoFromDataType(HologresExample.bulkSchema().getResultRowType());
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		new HologresBulkloadTableSink(HologresExample.jdbcOptions("holo_test", table), HologresExample.bulkSchema())
			.emitDataStream(env.fromCollection(rows, new TupleTypeInfo<>(BasicTypeInfo.BOOLEAN_TYPE_INFO, type)));
		env.execute();
	}

	/**
	 * One string per row: column 1, plus a bar and column 2 when the result has more than one
	 * column.
	 */
	private static List<String> query(String sql) throws Exception {
		List<String> got = new ArrayList<>();
		try (Connection c = HologresExample.connect("holo_test"); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				got.add(rs.getString(1) + (rs.getMetaData().getColumnCount() > 1 ? "|" + rs.getString(2) : ""));
			}
		}
		return got;
	}

	/** A delete message of an upsert query does not put its row into the table. */
	@Test
	public void bulkLoadSkipsDeletes() throws Exception {
		HologresExample.createBulkTable(holo, "t_deletes");
		// A false flag marks a delete message; the assertion expects only the true row in the
		// table.
		load("t_deletes", Arrays.asList(Tuple2.of(true, Row.of(1L, "kept", null, null, null, null)),
			Tuple2.of(false, Row.of(2L, "deleted", null, null, null, null))));
		assertEquals(Arrays.asList("1|kept"), query("SELECT id, name FROM t_deletes ORDER BY id"));
	}

	/** Each COPY session of the bulk load is restricted to its subtask's shards, the row's shard among them. */
	@Test
	public void bulkLoadCopyTargetsItsShards() throws Exception {
		HologresExample.createBulkTable(holo, "t_target");
		// A BEFORE INSERT trigger copies each row's id and the session's
		// hg_experimental_target_shard_list into t_target_seen, recording which shards that COPY
		// session was limited to.
		HologresExample.sql("holo_test", "DROP TABLE IF EXISTS t_target_seen", "CREATE TABLE t_target_seen (id bigint, shards text)",
			"CREATE OR REPLACE FUNCTION t_target_seen() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN INSERT INTO t_target_seen"
				+ " VALUES (NEW.id, current_setting('hg_experimental_target_shard_list')); RETURN NEW; END $$",
			"CREATE TRIGGER t_target_seen BEFORE INSERT ON t_target FOR EACH ROW EXECUTE FUNCTION t_target_seen()");
		List<Tuple2<Boolean, Row>> rows = new ArrayList<>();
		for (long id = 1; id <= 4; id++) {
			rows.add(Tuple2.of(true, Row.of(id, null, null, null, null, null)));
		}
		load("t_target", rows);
		// A mapper over the full schema recomputes each row's shard the way the sink does.
		HologresBulkloadTableSink.MyMapper mapper = new HologresBulkloadTableSink.MyMapper(
			JDBCUtils.getTool(HologresExample.jdbcOptions("holo_test", "t_target")), HologresExample.bulkSchema().getColumnTypes());
		List<String> seen = query("SELECT id, shards FROM t_target_seen ORDER BY id");
		assertEquals(4, seen.size());
		for (String s : seen) {
			// A limit of -1 keeps an empty shard list as an empty second field instead of dropping
			// it.
			String[] idShards = s.split("\\|", -1);
			// Ids 1 to 4 sit at list index id-1.
			int shard = mapper.map(rows.get(Integer.parseInt(idShards[0]) - 1)).f0;
			assertTrue(s + " holds shard " + shard, Arrays.asList(idShards[1].split(",")).contains(String.valueOf(shard)));
		}
	}

	/** The bulk load and the bulk read close the connections of their COPYs. */
	@Test
	public void bulkJobsCloseTheirConnections() throws Exception {
		HologresExample.createBulkTable(holo, "t_conns");
		load("t_conns", Arrays.asList(Tuple2.of(true, Row.of(1L, "a", null, null, null, null))));
		HologresExample.readAll(new HologresBulkreadTableSource(HologresExample.jdbcOptions("holo_test", "t_conns"), HologresExample.bulkSchema()));
		// Counts sessions of holo_test still running a COPY that names t_conns.
		String open = "SELECT count(*) FROM pg_stat_activity WHERE datname = 'holo_test' AND query LIKE 'COPY%t_conns%'";
		// a closed connection's backend leaves the view a moment later
		for (int i = 0; i < 50 && !query(open).equals(Arrays.asList("0")); i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("0"), query(open));
	}

	/** The bulk read keeps empty text, gives bytea's bytes and reads timestamps in a zone with a half-hour offset. */
	@Test
	public void bulkReadEmptyTextBinaryAndHalfHourZone() throws Exception {
		holo.createTableGroup("tg_t_bin", 4);
		// The table exists in the store with 4 shards, and is recreated below in PostgreSQL with a
		// stored hg_shard_id column computed modulo 4.
		holo.createTable("tg_t_bin", "t_bin", "id", "id", "id INT64", "bin BINARY", "ts TIMESTAMP", "name STRING");
		HologresExample.sql("holo_test", "DROP TABLE IF EXISTS t_bin", "CREATE TABLE t_bin (id bigint, bin bytea, ts timestamptz, name text,"
			+ " hg_shard_id int GENERATED ALWAYS AS (abs(hashtext(id::text)) % 4) STORED)",
			"INSERT INTO t_bin (id, bin, ts, name) VALUES (1, '\\x0102', '2021-03-01 08:00:00+00', ''), (2, '', NULL, 'b')");
		RichTableSchema schema = new RichTableSchema(new String[]{"id", "bin", "ts", "name"},
			new InternalType[]{DataTypes.LONG, DataTypes.BYTE_ARRAY, DataTypes.TIMESTAMP, DataTypes.STRING});
		TimeZone zone = TimeZone.getDefault();
		// Asia/Kolkata is five and a half hours ahead of UTC; finally restores the previous
		// default so other tests see it unchanged.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			HologresExample.readAll(new HologresBulkreadTableSource(HologresExample.jdbcOptions("holo_test", "t_bin"), schema));
		} finally {
			TimeZone.setDefault(zone);
		}
		List<String> got = new ArrayList<>();
		// The rows that readAll produced are taken from HologresExample.OUT and read by position
		// as BaseRow.
		for (Object o : HologresExample.OUT) {
			BaseRow row = (BaseRow) o;
			got.add(row.getGeneric(0, null) + "|" + Arrays.toString((byte[]) row.getGeneric(1, null)) + "|" + row.getGeneric(2, null)
				+ "|" + row.getGeneric(3, null));
		}
		got.sort(null);
		// 1614605400000: 2021-03-01 13:30, the Kolkata wall clock of 08:00 UTC
		assertEquals(Arrays.asList("1|[1, 2]|1614605400000|", "2|[]|null|b"), got);
	}

	/** The converter writes a date's own day in a zone east of UTC. */
	@Test
	public void converterDateEastOfUtc() {
		TimeZone zone = TimeZone.getDefault();
		// Asia/Shanghai is east of UTC, where local midnight falls on the previous UTC day; 18262
		// is the epoch-day number of the date passed, not of the day before.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals(Integer.valueOf(18262), HologresRowUtils.getHologresValueByType(Date.valueOf("2020-01-01"),
				com.alibaba.blink.streaming.connectors.common.datatype.DataType.Date).getInt32());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void scanAndRestore() throws Exception {
		// Fills t_scan with seven rows, which the full scan must emit once each.
		HologresExample.scanTable(holo, "t_scan", 7);
		HologresConnectionParam param = new HologresConnectionParam(HologresExample.FRONTEND, "holo_test", "t_scan", "postgres", "");
		// exitAfterFinish lets the source end after the scan so that the bounded job returns;
		// batch size 2 spreads seven rows over several fetches.
		param.setExitAfterFinish(true);
		param.setScanBatchSize(2);
		HologresTableSource source = new HologresTableSource("t_scan", param, HologresExample.scanSchema());
		// Cleared first because Keep appends to this shared buffer.
		HologresExample.OUT.clear();
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		HologresScanSourceBase scan = (HologresScanSourceBase) source.getSourceFunction();
		env.addSource(scan, scan.getProducedType()).addSink(new HologresExample.Keep<>());
		env.execute();
		List<String> all = sorted(HologresExample.OUT);
		assertEquals(7, all.size());
		// Seven distinct strings show that no row was emitted twice.
		assertEquals(7, new java.util.HashSet<>(all).size());

		HologresScanSourceBase function = (HologresScanSourceBase) source.getSourceFunction();
		// Takes the first split of subtask 0 of 1; both readers below open that same split.
		InputSplit split = function.createInputSplitsForCurrentSubTask(1, 0)[0];
		List<String> rows = new ArrayList<>();
		HologresScanOffsetState saved = null;
		// Attempt 0 starts from a null saved progress, reads three rows and saves its progress;
		// attempt 1 seeks to it and reads to the end, so the union must match the full scan with
		// no gap and no repeat.
		for (int attempt = 0; attempt < 2; attempt++) {
			RecordReader<BaseRow, HologresScanOffsetState> reader = function.createReader(null);
			reader.open(split, HologresExample.runtimeContext());
			reader.seek(saved);
			// The size check comes before next, so attempt 0 stops without taking a fourth row
			// that its progress would then skip.
			while ((attempt == 1 || rows.size() < 3) && reader.next()) {
				rows.add(String.valueOf(reader.getMessage()));
			}
			// Progress is taken after the last row was read and before close, and becomes the seek
			// target of the next reader.
			saved = reader.getProgress();
			reader.close();
		}
		function.close();
		assertEquals(all, sorted(rows));
	}

	/** Readers restored after every single row read each row once. */
	@Test
	public void scanRestoreAfterEachRow() throws Exception {
		HologresExample.scanTable(holo, "t_resume", 7);
		HologresConnectionParam param = new HologresConnectionParam(HologresExample.FRONTEND, "holo_test", "t_resume", "postgres", "");
		param.setExitAfterFinish(true);
		HologresScanSourceBase function = (HologresScanSourceBase) new HologresTableSource("t_resume", param, HologresExample.scanSchema())
			.getSourceFunction();
		InputSplit split = function.createInputSplitsForCurrentSubTask(1, 0)[0];
		List<String> rows = new ArrayList<>();
		HologresScanOffsetState saved = null;
		// Eight readers each take at most one row from the previous progress: seven rows, then one
		// attempt that finds none.
		for (int attempt = 0; attempt < 8; attempt++) {
			RecordReader<BaseRow, HologresScanOffsetState> reader = function.createReader(null);
			reader.open(split, HologresExample.runtimeContext());
			reader.seek(saved);
			if (reader.next()) {
				rows.add(String.valueOf(reader.getMessage()));
			}
			saved = reader.getProgress();
			reader.close();
		}
		function.close();
		// The string sort matches numeric order here because the ids are 1 to 7.
		assertEquals(Arrays.asList("(1,name1,1.5)", "(2,name2,3.0)", "(3,name3,4.5)", "(4,name4,6.0)", "(5,name5,7.5)", "(6,name6,9.0)",
			"(7,name7,10.5)"), sorted(rows));
	}

	/** A projected scan declares and emits the projected columns, and keeps the partition settings. */
	@Test
	public void projectedScan() throws Exception {
		HologresExample.scanTable(holo, "t_proj", 3);
		HologresConnectionParam param = new HologresConnectionParam(HologresExample.FRONTEND, "holo_test", "t_proj", "postgres", "");
		param.setExitAfterFinish(true);
		HologresTableSource source = new HologresTableSource("t_proj", param, HologresExample.scanSchema());
		// Set before projectFields so the assertion can check that the projected copy keeps it;
		// getPartitionFields then holds one empty name.
		source.enablePartition();
		// {2, 0} selects price then id.
		HologresTableSource projected = (HologresTableSource) source.projectFields(new int[]{2, 0});
		assertEquals("Row(price: DOUBLE, id: BIGINT)", projected.getReturnType().toString());
		assertArrayEquals(new String[]{""}, projected.getPartitionFields());
		HologresExample.OUT.clear();
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		DataStream<BaseRow> stream = projected.getBoundedStream(env);
		assertArrayEquals(new String[]{"price", "id"}, ((BaseRowTypeInfo) stream.getType()).getFieldNames());
		stream.addSink(new HologresExample.Keep<>());
		env.execute();
		assertEquals(Arrays.asList("(1.5,1)", "(3.0,2)", "(4.5,3)"), sorted(HologresExample.OUT));
	}

	/** A projected scan keeps the key prefix and parallelism, and the lookup settings. */
	@Test
	public void projectedScanKeepsSettings() throws Exception {
		Table table = HologresExample.scanTable(holo, "t_proj_set", 3);
		HologresConnectionParam param = new HologresConnectionParam(HologresExample.FRONTEND, "holo_test", "t_proj_set", "postgres", "");
		param.setExitAfterFinish(true);
		LookupConfig config = new LookupConfig();
		// The key prefix id=2 limits the scan to key 2, and the projected copy must keep both it
		// and parallelism 1.
		HologresTableSource projected = (HologresTableSource) new HologresTableSource("t_proj_set", param, HologresExample.scanSchema()).withLookupConfig(config)
			.withCacheStrategy(CacheStrategy.lru(10, 60000, true)).withKeyPrefix(table.newPkCellsBuilder().add("id", Cell.ofInt64(2L)).build())
			.withParallelism(1).projectFields(new int[]{2, 0});
		HologresExample.OUT.clear();
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		DataStream<BaseRow> stream = projected.getBoundedStream(env);
		stream.addSink(new HologresExample.Keep<>());
		env.execute();
		assertEquals(Arrays.asList("(3.0,2)"), sorted(HologresExample.OUT));
		assertEquals(1, stream.getParallelism());
		// assertSame checks that the projected source holds the same LookupConfig object.
		assertSame(config, projected.getLookupConfig());
	}

	@Test
	public void lookupHitMissCache() throws Exception {
		HologresExample.scanTable(holo, "t_dim", 3);
		HologresConnectionParam param = new HologresConnectionParam(HologresExample.FRONTEND, "holo_test", "t_dim", "postgres", "");
		HologresTableSource source = new HologresTableSource("t_dim", param, HologresExample.scanSchema())
			.withLookupConfig(new LookupConfig()).withCacheStrategy(CacheStrategy.lru(10, 60000, true));
		// Lookup keyed on field 0, the id.
		TableFunction<BaseRow> lookup = source.getLookupFunction(new int[]{0});
		List<String> out = new ArrayList<>();
		lookup.setCollector(new Collector<BaseRow>() {
			public void collect(BaseRow record) {
				out.add(record.toString());
			}

			public void close() {
			}
		});
		// Opens the function with a local context so it can run outside a job.
		lookup.open(new ConnectorsExample.LocalFunctionContext());
		// A snapshot of SeekRecord calls; four lookups of keys 2, 9, 2, 9 must add exactly 2, so
		// the repeats of both the found key and the missing key come from the cache.
		int calls = holo.calls("SeekRecord");
		for (long key : new long[]{2, 9, 2, 9}) {
			// eval is called by reflection with an Object[] parameter; the cast to Object passes
			// the array as one argument instead of spreading it as varargs.
			lookup.getClass().getMethod("eval", Object[].class).invoke(lookup, (Object) new Object[]{key});
		}
		lookup.close();
		// Key 9 has no row, so only the two lookups of key 2 emit.
		assertEquals(Arrays.asList("(2,name2,3.0)", "(2,name2,3.0)"), out);
		assertEquals(2, holo.calls("SeekRecord") - calls);

		AsyncTableFunction<BaseRow> async = source.getAsyncLookupFunction(new int[]{0});
		async.open(new ConnectorsExample.LocalFunctionContext());
		List<Collection<BaseRow>> results = new ArrayList<>();
		for (long key : new long[]{3, 99}) {
			// The ResultFuture callbacks complete this future; get waits up to 30 seconds for each
			// key.
			CompletableFuture<Collection<BaseRow>> result = new CompletableFuture<>();
			async.getClass().getMethod("eval", ResultFuture.class, Object[].class).invoke(async, new ResultFuture<BaseRow>() {
				public void complete(Collection<BaseRow> rows) {
					result.complete(rows);
				}

				public void completeExceptionally(Throwable error) {
					result.completeExceptionally(error);
				}
			}, new Object[]{key});
			results.add(result.get(30, TimeUnit.SECONDS));
		}
		async.close();
		// Key 99 completes with an empty collection, not with an error.
		assertEquals("[[(3,name3,4.5)], []]", results.toString());
	}

	@Test
	public void converterCellsReadBack() throws Exception {
		holo.createTableGroup("tg_t_conv", 2);
		// Covers a date, a timestamp, a decimal at scale 3, and list columns of integers and
		// strings.
		holo.createTable("tg_t_conv", "t_conv", "id", "id", "id INT64", "s STRING", "day DATE32", "ts TIMESTAMP", "dec DECIMAL(8,3)",
			"ints LIST<INT64>", "strs LIST<STRING>");
		Table table = BlinkStore.get(HologresExample.storeConf("holo_test", "t_conv"), "holo_test").getTable("t_conv");
		// The first field is named Id while the column is id, the case differing.
		RowToHologresRowBuilderConverter converter = new RowToHologresRowBuilderConverter(new RowTypeInfo(
			new TypeInformation<?>[]{BasicTypeInfo.LONG_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO, TypeInformation.of(Date.class),
				TypeInformation.of(Timestamp.class), BasicTypeInfo.BIG_DEC_TYPE_INFO, TypeInformation.of(Long[].class),
				BasicTypeInfo.STRING_TYPE_INFO}, new String[]{"Id", "s", "day", "ts", "dec", "ints", "strs"}));
		// The "," separator splits string values for list columns, as "p,q" becomes a two-element
		// strs array in the first case.
		converter.setHologresColumnSchema(table.getSchema().getSchemaMap(), ",");
		Array<Cell> ints = new Array<>();
		ints.add(Cell.ofInt64(4L)).add(Cell.ofInt64(5L));
		Array<Cell> strs = new Array<>();
		strs.add(Cell.ofString("p")).add(Cell.ofString("q"));
		// The first case maps a Date five days past the epoch to Cell.ofDate(5) and 1.5 to 1.500
		// at scale 3; the second case maps nulls to typed null cells and empty text for strs to an
		// empty array.
		Object[][] cases = {
			{Row.of(1L, "x", new Date(86400000L * 5), new Timestamp(1234567L), new BigDecimal("1.5"), new Long[]{4L, 5L}, "p,q"),
				Arrays.asList(Cell.ofInt64(1L), Cell.ofString("x"), Cell.ofDate(5), Cell.ofTimestamp(1234567L),
					Cell.ofDecimal(new BigDecimal("1.500"), 3), Cell.ofArray(ints), Cell.ofArray(strs))},
			{Row.of(2L, null, null, null, null, null, ""), Arrays.asList(Cell.ofInt64(2L), Cell.ofString(null), Cell.ofDate(null),
				Cell.ofTimestamp(null), Cell.ofDecimal(null, 3), Cell.ofArray(null), Cell.ofArray(new Array<>()))}};
		for (Object[] c : cases) {
			Row row = (Row) c[0];
			table.upsert(converter.convert(row, table.newRowBuilder()).build());
			// Reads the row back by its id, with columns in the same order as the expected cells.
			List<Cell> read = table.get(table.newPkCellsBuilder().add("id", Cell.ofInt64((Long) row.getField(0))).build(),
				new QueryOptions(Arrays.asList("id", "s", "day", "ts", "dec", "ints", "strs"))).getCells();
			List<?> expected = (List<?>) c[1];
			for (int i = 0; i < expected.size(); i++) {
				// Cells are compared through their protobuf debug text.
				assertEquals(TextFormat.shortDebugString(((Cell) expected.get(i)).getData()), TextFormat.shortDebugString(read.get(i).getData()));
			}
		}
	}
}
