/*
 * Runs one of six connector jobs chosen by name against the HologresStandIn servers. The demo job
 * needs no database, and the other five open a HologresStandIn for the given database (default
 * holo_example) and close it when the job ends. Each job creates its store tables through
 * HologresStandIn (the bulk jobs also make a PostgreSQL table reached over JDBC at FRONTEND). It
 * then drives the connector's public entry points: sinks and sources inside a local Flink job of
 * parallelism 2, or readers, lookup functions and converters called directly. Job output collects
 * in the shared static OUT queue, so each job clears it before running and reads it only after
 * execute returns.
 */
package examples;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.connectors.hologres.table.sink.HologresBulkloadTableSink;
import com.alibaba.blink.connectors.hologres.table.sink.RowSerializationUtil;
import com.alibaba.blink.connectors.hologres.table.sink.row.converter.RowToHologresRowBuilderConverter;
import com.alibaba.blink.connectors.hologres.table.source.HologresBulkreadTableSource;
import com.alibaba.blink.connectors.hologres.table.source.HologresScanOffsetState;
import com.alibaba.blink.connectors.hologres.table.source.HologresScanSourceBase;
import com.alibaba.blink.connectors.hologres.table.source.HologresTableSource;
import com.alibaba.blink.connectors.hologres.table.source.demo.City;
import com.alibaba.blink.connectors.hologres.table.source.demo.DemoDataSource;
import com.alibaba.blink.connectors.hologres.table.utils.JDBCUtils;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.table.cache.CacheStrategy;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.functions.util.RuntimeUDFContext;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.async.ResultFuture;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.functions.AsyncTableFunction;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.sources.LookupConfig;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.InternalType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;

import hologres.standin.HologresStandIn;
import shaded.store.client.com.google.protobuf.TextFormat;

/**
 * Runs the Hologres connector jobs against the Hologres stand-in (frontend objects in PostgreSQL,
 * store server on erpc), building each entry object from its public constructor as the engine
 * does: {@code hologres bulkload|bulkread|scan|lookup|demo|converter [database]}.
 */
public class HologresExample {

	/**
	 * One host:port string serves as the JDBC URL authority and as the endpoint handed to
	 * JDBCOptions and HologresConnectionParam.
	 */
	static final String FRONTEND = HologresStandIn.FRONTEND_HOST + ":" + HologresStandIn.FRONTEND_PORT;

	/** Rows reaching the sink of a local job. */
	static final ConcurrentLinkedQueue<Object> OUT = new ConcurrentLinkedQueue<>();

	/** Sink of a local job: keeps what reaches it in OUT. */
	static class Keep<T> implements SinkFunction<T> {
		@Override
		public void invoke(T value, Context context) {
			// Sink instances run on the local job's task threads, hence the concurrent queue; rows
			// from two subtasks arrive in no fixed order, which is why readAll sorts.
			OUT.add(value);
		}
	}

	public static void run(String[] args) throws Exception {
		String job = args.length > 0 ? args[0] : "";
		String db = args.length > 1 ? args[1] : "holo_example";
		// The name is checked before anything is opened, so an empty or unknown job throws
		// IllegalArgumentException without touching a database.
		if (!Arrays.asList("bulkload", "bulkread", "scan", "lookup", "demo", "converter").contains(job)) {
			throw new IllegalArgumentException("job must be bulkload, bulkread, scan, lookup, demo or converter, not '" + job + "'");
		}
		if (job.equals("demo")) {
			demo();
			return;
		}
		// try-with-resources closes HologresStandIn after the job, also when the job throws.
		try (HologresStandIn holo = new HologresStandIn(db)) {
			switch (job) {
				case "bulkload":
					bulkload(holo);
					break;
				case "bulkread":
					bulkread(holo);
					break;
				case "scan":
					scan(holo);
					break;
				case "lookup":
					lookup(holo);
					break;
				// Only "converter" reaches default, since the check above leaves just these five
				// names.
				default:
					converter(holo);
			}
		}
	}

	/** Schema of the orders table of the bulk jobs: id, name, price, day, ts, tags. */
	static RichTableSchema bulkSchema() {
		// Column order matters: projectFields indices and the store column specs in
		// createBulkTable follow it by position, e.g. index 3 is day and index 0 is id.
		return new RichTableSchema(new String[]{"id", "name", "price", "day", "ts", "tags"}, new InternalType[]{
			DataTypes.LONG, DataTypes.STRING, new DecimalType(10, 2), DataTypes.DATE, DataTypes.TIMESTAMP, new ArrayType(DataTypes.INT)});
	}

	/**
	 * Creates the table in the store (4 shards, sharded by id) and in PostgreSQL with the
	 * hg_shard_id column the bulk read selects by.
	 */
	static void createBulkTable(HologresStandIn holo, String table) throws Exception {
		// The table group gets 4 shards, the same count the hg_shard_id expression below takes its
		// modulus by.
		holo.createTableGroup("tg_" + table, 4);
		holo.createTable("tg_" + table, table, "id", "id", "id INT64", "name STRING", "price DECIMAL(10,2)", "day DATE32",
			"ts TIMESTAMP", "tags LIST<INT32>");
		// DROP first lets the job rerun on an existing database; hg_shard_id is a stored generated
		// column, so writers leave it out and PostgreSQL fills it with abs(hashtext(id::text)) %
		// 4, a value from 0 to 3.
		sql(holo.getDatabase(), "DROP TABLE IF EXISTS " + table, "CREATE TABLE " + table + " (id bigint, name text, price numeric(10,2),"
			+ " day date, ts timestamptz, tags int[], hg_shard_id int GENERATED ALWAYS AS (abs(hashtext(id::text)) % 4) STORED)");
	}

	/**
	 * Statements run in order on one connection; the first that fails throws and the rest are
	 * skipped, with the connection still closed.
	 */
	static void sql(String db, String... statements) throws Exception {
		try (Connection c = connect(db); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	static Connection connect(String db) throws Exception {
		// Each call opens a new connection as user postgres with an empty password, which the
		// caller must close.
		return DriverManager.getConnection("jdbc:postgresql://" + FRONTEND + "/" + db, "postgres", "");
	}

	static JDBCOptions jdbcOptions(String db, String table) {
		return new JDBCOptions(FRONTEND, db, table, "postgres", "", "|");
	}

	/** Job 1: rows through HologresBulkloadTableSink.emitDataStream land in PostgreSQL by COPY. */
	static void bulkload(HologresStandIn holo) throws Exception {
		createBulkTable(holo, "bulk_orders");
		HologresBulkloadTableSink sink = new HologresBulkloadTableSink(jdbcOptions(holo.getDatabase(), "bulk_orders"), bulkSchema());
		System.out.println("sink " + sink + ", record type " + sink.getRecordType());
		List<Tuple2<Boolean, Row>> rows = new ArrayList<>();
		for (long id = 1; id <= 8; id++) {
			// Ids 1 to 8: id 3's name holds a double quote and a "|", id 4's is empty, id 5's is
			// null, and the others are "name<id>". The date and time strings only work for
			// single-digit ids, e.g. id 8 gives 2020-01-08 and 10:00:08, and price is id + ".25",
			// e.g. 3.25.
			rows.add(Tuple2.of(true, Row.of(id, id == 3 ? "quote \" and | bar" : id == 4 ? "" : id == 5 ? null : "name" + id,
				new BigDecimal(id + ".25"), Date.valueOf("2020-01-0" + id), Timestamp.valueOf("2020-01-01 10:00:0" + id),
				new Integer[]{(int) id, (int) id * 10})));
		}
		// The stream's Row type comes from the same schema the sink was built with, so its field
		// types line up with the sink's record type.
		RowTypeInfo rowType = (RowTypeInfo) TypeConverters.createExternalTypeInfoFromDataType(bulkSchema().getResultRowType());
		ShardLocateTool tool = JDBCUtils.getTool(jdbcOptions(holo.getDatabase(), "bulk_orders"));
		StringBuilder shards = new StringBuilder("store shards (COPY stream of each row):");
		for (Tuple2<Boolean, Row> row : rows) {
			// rowToTextArray renders the row by the schema's column types, and locateShard maps
			// that text to a store shard, appended as " id->shard".
			shards.append(' ').append(row.f1.getField(0)).append("->")
				.append(tool.locateShard(RowSerializationUtil.rowToTextArray(row.f1, bulkSchema().getColumnTypes())).getShardId());
		}
		System.out.println(shards);
		// execute blocks until the bounded collection has gone through the sink, so the SELECT
		// below sees every row.
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		DataStream<Tuple2<Boolean, Row>> stream = env.fromCollection(rows, new TupleTypeInfo<>(BasicTypeInfo.BOOLEAN_TYPE_INFO, rowType));
		sink.emitDataStream(stream);
		env.execute("hologres bulk load");
		try (Connection c = connect(holo.getDatabase()); Statement s = c.createStatement();
			ResultSet rs = s.executeQuery("SELECT hg_shard_id, id, name, price, day, ts, tags FROM bulk_orders ORDER BY id")) {
			while (rs.next()) {
				// Names are quoted and null prints as NULL, so id 4's empty name ('') stays
				// distinct from id 5's null.
				System.out.println("hg_shard_id " + rs.getInt(1) + ": " + rs.getLong(2) + " | " + (rs.getString(3) == null ? "NULL" : "'" + rs.getString(3) + "'")
					+ " | " + rs.getBigDecimal(4) + " | " + rs.getDate(5) + " | " + rs.getTimestamp(6) + " | " + rs.getString(7));
			}
		}
	}

	/** Job 2: HologresBulkreadTableSource reads every shard back, also after projectFields. */
	static void bulkread(HologresStandIn holo) throws Exception {
		createBulkTable(holo, "read_orders");
		// Ids 1 to 6 get every column from g, e.g. g=2 gives name2, 2.5, 2021-03-03, 08:02 UTC and
		// {2,3}; id 7 has only its id, so the read shows null columns.
		sql(holo.getDatabase(), "INSERT INTO read_orders (id, name, price, day, ts, tags) SELECT g, 'name' || g, g + 0.5,"
			+ " DATE '2021-03-01' + g, TIMESTAMPTZ '2021-03-01 08:00:00+00' + g * INTERVAL '1 minute', ARRAY[g, g + 1]"
			+ " FROM generate_series(1, 6) g", "INSERT INTO read_orders (id) VALUES (7)");
		HologresBulkreadTableSource source = new HologresBulkreadTableSource(jdbcOptions(holo.getDatabase(), "read_orders"), bulkSchema());
		System.out.println(source.explainSource() + " return type " + source.getReturnType());
		print(readAll(source));
		// [3, 0] asks for day then id in that order; the result is cast back because readAll takes
		// a HologresBulkreadTableSource.
		TableSource projected = source.projectFields(new int[]{3, 0});
		System.out.println("projectFields([3, 0]) return type " + projected.getReturnType());
		print(readAll((HologresBulkreadTableSource) projected));
	}

	static List<String> readAll(HologresBulkreadTableSource source) throws Exception {
		// Clearing first keeps rows of an earlier run in this JVM out of the result.
		OUT.clear();
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		source.getDataStream(env).addSink(new Keep<>());
		env.execute("hologres bulk read");
		List<String> rows = new ArrayList<>();
		OUT.forEach(r -> rows.add(String.valueOf(r)));
		// sort(null) uses the strings' natural order, making output stable across the two parallel
		// subtasks.
		rows.sort(null);
		return rows;
	}

	static void print(Collection<?> rows) {
		rows.forEach(r -> System.out.println("  " + r));
	}

	/** Scan and lookup table: id INT64 (pk and shard), name STRING, price DOUBLE, 3 shards, rows 1..n. */
	static Table scanTable(HologresStandIn holo, String table, int rows) throws Exception {
		holo.createTableGroup("tg_" + table, 3);
		holo.createTable("tg_" + table, table, "id", "id", "id INT64", "name STRING", "price DOUBLE");
		// Rows are upserted straight into the store through the client that BlinkStore.get builds
		// from storeConf, not through PostgreSQL.
		Table t = BlinkStore.get(storeConf(holo.getDatabase(), table), holo.getDatabase()).getTable(table);
		for (long id = 1; id <= rows; id++) {
			// Each id gets name "name<id>" and price id * 1.5, e.g. id 4 gives name4 and 6.0.
			t.upsert(t.newRowBuilder().add("id", Cell.ofInt64(id)).add("name", Cell.ofString("name" + id))
				.add("price", Cell.ofDouble(id * 1.5)).build());
		}
		return t;
	}

	static Configuration storeConf(String db, String table) {
		Configuration conf = new Configuration();
		conf.setString("holo.frontend.host", HologresStandIn.FRONTEND_HOST);
		conf.setInteger("holo.frontend.server.port", HologresStandIn.FRONTEND_PORT);
		conf.setString("holo.frontend.database", db);
		conf.setString("holo.frontend.username", "postgres");
		conf.setString("holo.frontend.password", "");
		conf.setString("holo.frontend.table", table);
		return conf;
	}

	static RichTableSchema scanSchema() {
		RichTableSchema schema = new RichTableSchema(new String[]{"id", "name", "price"},
			new InternalType[]{DataTypes.LONG, DataTypes.STRING, DataTypes.DOUBLE});
		// The lookups below key on column index 0, which is this primary key.
		schema.setPrimaryKey("id");
		return schema;
	}

	static RuntimeContext runtimeContext() {
		// TaskInfo gives name "hologres", max parallelism 1, subtask index 0, parallelism 1 and
		// attempt 0: a single-subtask context for functions and readers run outside a job.
		return new RuntimeUDFContext(new TaskInfo("hologres", 1, 0, 1, 0), HologresExample.class.getClassLoader(),
			new ExecutionConfig(), new HashMap<>(), new HashMap<>(), new UnregisteredMetricsGroup());
	}

	/** Job 3: HologresTableSource's scan emits every row once, a projected one its chosen columns; a restored reader resumes after the saved progress. */
	static void scan(HologresStandIn holo) throws Exception {
		scanTable(holo, "scan_items", 10);
		HologresConnectionParam param = new HologresConnectionParam(FRONTEND, holo.getDatabase(), "scan_items", "postgres", "");
		param.setExitAfterFinish(true);
		param.setScanBatchSize(4);
		HologresTableSource source = new HologresTableSource("scan_items", param, scanSchema());

		OUT.clear();
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(2);
		source.getBoundedStream(env).addSink(new Keep<>());
		env.execute("hologres scan");
		List<String> rows = new ArrayList<>();
		OUT.forEach(r -> rows.add(String.valueOf(r)));
		// Rows are counted, not sorted; with 10 rows upserted, the count shows whether each was
		// emitted once.
		System.out.println("getBoundedStream: " + rows.size() + " rows");
		print(rows);

		// [2, 0] asks for price then id in that order.
		TableSource projected = source.projectFields(new int[]{2, 0});
		OUT.clear();
		// A fresh local environment carries just the projected job.
		env = StreamExecutionEnvironment.createLocalEnvironment(2);
		((HologresTableSource) projected).getBoundedStream(env).addSink(new Keep<>());
		env.execute("hologres projected scan");
		System.out.println("projectFields([2, 0]) return type " + projected.getReturnType() + ", rows " + OUT);

		// a checkpoint after 4 rows of the one split, then a new reader restored from it
		HologresScanSourceBase function = (HologresScanSourceBase) source.getSourceFunction();
		// Splits are requested as for one subtask of index 0, and only the first split returned is
		// read.
		InputSplit split = function.createInputSplitsForCurrentSubTask(1, 0)[0];
		RecordReader<BaseRow, HologresScanOffsetState> reader = function.createReader(null);
		reader.open(split, runtimeContext());
		List<String> before = new ArrayList<>();
		// The loop stops after 4 rows or when the split runs out, whichever comes first.
		while (before.size() < 4 && reader.next()) {
			before.add(String.valueOf(reader.getMessage()));
		}
		// Progress is taken before close, so it matches exactly the rows in before.
		HologresScanOffsetState saved = reader.getProgress();
		reader.close();
		System.out.println("read " + before + ", checkpointed progress: " + saved);
		RecordReader<BaseRow, HologresScanOffsetState> restored = function.createReader(null);
		restored.open(split, runtimeContext());
		// The new reader opens the same split and seeks to the saved progress, so after should
		// hold the rows that follow the four in before.
		restored.seek(saved);
		List<String> after = new ArrayList<>();
		while (restored.next()) {
			after.add(String.valueOf(restored.getMessage()));
		}
		restored.close();
		function.close();
		System.out.println("restored reader read on: " + after);
	}

	/** Job 4: getLookupFunction and getAsyncLookupFunction join keys (hit, miss, cached). */
	static void lookup(HologresStandIn holo) throws Exception {
		scanTable(holo, "dim_items", 5);
		HologresConnectionParam param = new HologresConnectionParam(FRONTEND, holo.getDatabase(), "dim_items", "postgres", "");
		HologresTableSource source = new HologresTableSource("dim_items", param, scanSchema())
			.withLookupConfig(new LookupConfig()).withCacheStrategy(CacheStrategy.lru(100, 60000, true));
		System.out.println("lookup config async=" + source.getLookupConfig().isAsyncEnabled());

		TableFunction<BaseRow> lookup = source.getLookupFunction(new int[]{0});
		List<BaseRow> out = new ArrayList<>();
		// Results land in out, which is cleared before each key, so each printed list holds only
		// that key's rows.
		lookup.setCollector(new Collector<BaseRow>() {
			@Override
			public void collect(BaseRow record) {
				out.add(record);
			}

			@Override
			public void close() {
			}
		});
		lookup.open(new ConnectorsExample.LocalFunctionContext());
		try {
			// Keys 2 and 99 each come twice so the second lookup can show whether the cache
			// answered; 99 is outside ids 1 to 5 and matches no row.
			for (long key : new long[]{2, 99, 2, 99, 5}) {
				// An unchanged SeekRecord count around the call means no store request was made,
				// printed as (cache).
				int calls = holo.calls("SeekRecord");
				out.clear();
				// eval takes varargs Object[], and the reflective call casts the array to Object
				// so invoke passes it as that single parameter instead of spreading it as the
				// argument list.
				lookup.getClass().getMethod("eval", Object[].class).invoke(lookup, (Object) new Object[]{key});
				System.out.println("lookup " + key + " -> " + out + (holo.calls("SeekRecord") == calls ? " (cache)" : " (store)"));
			}
		} finally {
			lookup.close();
		}

		AsyncTableFunction<BaseRow> async = source.getAsyncLookupFunction(new int[]{0});
		async.open(new ConnectorsExample.LocalFunctionContext());
		try {
			for (long key : new long[]{3, 42}) {
				CompletableFuture<Collection<BaseRow>> result = new CompletableFuture<>();
				// The anonymous ResultFuture forwards success and failure to a CompletableFuture,
				// so the loop can block on each key in turn.
				async.getClass().getMethod("eval", ResultFuture.class, Object[].class).invoke(async, new ResultFuture<BaseRow>() {
					@Override
					public void complete(Collection<BaseRow> rows) {
						result.complete(rows);
					}

					@Override
					public void completeExceptionally(Throwable error) {
						result.completeExceptionally(error);
					}
				}, new Object[]{key});
				// get waits at most 30 seconds, and completeExceptionally surfaces here as
				// ExecutionException; key 42 matches no row.
				System.out.println("async lookup " + key + " -> " + result.get(30, TimeUnit.SECONDS));
			}
		} finally {
			async.close();
		}
	}

	/** Job 5: DemoDataSource's source function emits generated rows; City.main's timing run. */
	static void demo() throws Exception {
		RichTableSchema schema = new RichTableSchema(
			new String[]{"id", "user_name", "order_id", "product", "price", "province", "city", "ip", "longitude", "latitude", "ts"},
			new InternalType[]{DataTypes.LONG, DataTypes.STRING, DataTypes.LONG, DataTypes.STRING, new DecimalType(10, 2),
				DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.STRING, DataTypes.TIMESTAMP});
		DemoDataSource demo = new DemoDataSource("demo_orders", schema, 100, 5);
		System.out.println(demo.explainSource() + " return type " + demo.getReturnType());
		@SuppressWarnings("unchecked")
		AbstractParallelSource<Row, Long> function = (AbstractParallelSource<Row, Long>) demo.getSourceFunction();
		// The source function is driven by hand, so it gets the single-subtask context and open
		// before run.
		function.setRuntimeContext(runtimeContext());
		function.open(new org.apache.flink.configuration.Configuration());
		List<String> rows = new ArrayList<>();
		Object lock = new Object();
		// run blocks until cancelled, so it runs on its own thread while the main thread waits in
		// join.
		Thread thread = new Thread(() -> {
			try {
				function.run(new SourceFunction.SourceContext<Row>() {
					@Override
					public void collect(Row row) {
						// The first 5 rows are kept, and the sixth collect cancels the source so
						// run can return.
						if (rows.size() < 5) {
							rows.add(row.toString());
						} else {
							function.cancel();
						}
					}

					@Override
					public void collectWithTimestamp(Row row, long timestamp) {
						collect(row);
					}

					@Override
					public void emitWatermark(org.apache.flink.streaming.api.watermark.Watermark mark) {
					}

					@Override
					public void markAsTemporarilyIdle() {
					}

					@Override
					public Object getCheckpointLock() {
						// A private lock object is returned; nothing else here synchronizes on it.
						return lock;
					}

					@Override
					public void close() {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.start();
		// join waits at most 60000 ms, after which the rows gathered so far are printed.
		thread.join(60000);
		print(rows);
		City.main(new String[0]);
	}

	/** Job 6: RowToHologresRowBuilderConverter turns Flink rows into store rows that read back equal. */
	static void converter(HologresStandIn holo) throws Exception {
		// Each entry is "name TYPE"; the names split off below give the read columns in this same
		// order.
		String[] columns = {"id INT64", "b BOOL", "i8 INT8", "i16 INT16", "i32 INT32", "f FLOAT", "d DOUBLE", "s STRING", "bin BINARY",
			"day DATE32", "ts TIMESTAMP", "t TIMESTAMP", "dec DECIMAL(10,2)", "ints LIST<INT32>", "strs LIST<STRING>"};
		holo.createTableGroup("tg_all_types", 2);
		holo.createTable("tg_all_types", "all_types", "id", "id", columns);
		Table table = BlinkStore.get(storeConf(holo.getDatabase(), "all_types"), holo.getDatabase()).getTable("all_types");

		RowTypeInfo type = new RowTypeInfo(new TypeInformation<?>[]{BasicTypeInfo.LONG_TYPE_INFO, BasicTypeInfo.BOOLEAN_TYPE_INFO,
			BasicTypeInfo.BYTE_TYPE_INFO, BasicTypeInfo.SHORT_TYPE_INFO, BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.FLOAT_TYPE_INFO,
			BasicTypeInfo.DOUBLE_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO, TypeInformation.of(byte[].class),
			TypeInformation.of(Date.class), TypeInformation.of(Timestamp.class), TypeInformation.of(Time.class),
			BasicTypeInfo.BIG_DEC_TYPE_INFO, TypeInformation.of(Integer[].class), BasicTypeInfo.STRING_TYPE_INFO},
			new String[]{"ID", "b", "i8", "i16", "i32", "f", "d", "s", "bin", "day", "ts", "t", "dec", "ints", "strs"});
		RowToHologresRowBuilderConverter converter = new RowToHologresRowBuilderConverter(type);
		// ";" is passed along with the store schema map, and the strs field is given as the single
		// string "a;b;c" against the LIST<STRING> column.
		converter.setHologresColumnSchema(table.getSchema().getSchemaMap(), ";");
		// Row 1 fills every type: Date 86400000 * 3 ms is 1970-01-04 UTC and Time 3723000 ms is
		// 01:02:03. Row 2 has only its id and an empty strs.
		Row[] rows = {
			Row.of(1L, true, (byte) 1, (short) 2, 3, 1.5f, 2.25, "text", new byte[]{1, 2}, new Date(86400000L * 3),
				new Timestamp(1600000000123L), new Time(3723000L), new BigDecimal("12.34"), new Integer[]{1, 2, 3}, "a;b;c"),
			Row.of(2L, null, null, null, null, null, null, null, null, null, null, null, null, null, "")};
		List<String> names = new ArrayList<>();
		for (String column : columns) {
			names.add(column.split(" ")[0]);
		}
		for (Row row : rows) {
			// Each row is written through the row-builder overload, converted again to cells for
			// comparison, then read back by primary key for the same column names.
			table.upsert(converter.convert(row, table.newRowBuilder()).build());
			List<Cell> written = converter.convert(row);
			List<Cell> read = table.get(table.newPkCellsBuilder().add("id", Cell.ofInt64((Long) row.getField(0))).build(),
				new QueryOptions(names)).getCells();
			System.out.println("row " + row);
			// Written and read cells are compared by index, so both lists follow names order;
			// mismatched text forms print DIFFERENT.
			for (int i = 0; i < names.size(); i++) {
				String w = TextFormat.shortDebugString(written.get(i).getData());
				String r = TextFormat.shortDebugString(read.get(i).getData());
				System.out.println("  " + names.get(i) + ": wrote {" + w + "} read {" + r + "}" + (w.equals(r) ? "" : " DIFFERENT"));
			}
		}
	}
}
