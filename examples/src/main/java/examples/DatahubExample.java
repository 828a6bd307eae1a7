/*
 * Drives the Holohub connectors against a DataHub endpoint and prints what they write and read.
 * run picks one job by the first argument; each job creates its topics through a fresh DataHub
 * client and builds its connector piece either through findFactory, which picks a table factory
 * from properties as the engine does, or directly. Jobs then run on a local Flink environment of
 * parallelism 1, and their sinks and parsers add lines to the static RECEIVED queue, which run and
 * parser clear before and print after. Start and end times are second-precision strings, so jobs
 * sleep just over a second to put records on either side of them.
 */
package examples;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.alibaba.blink.shaded.streaming.connectors.datahub.multi.DatahubMultiTopicParser;
import com.alibaba.blink.shaded.streaming.connectors.datahub.multi.DatahubMultiTopicTableSource;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.DatahubClientBuilder;
import com.aliyun.datahub.client.DatahubConfig;
import com.aliyun.datahub.client.auth.AliyunAccount;
import com.aliyun.datahub.client.exception.DatahubClientException;
import com.aliyun.datahub.client.model.CursorType;
import com.aliyun.datahub.client.model.Field;
import com.aliyun.datahub.client.model.FieldType;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;
import com.aliyun.datahub.client.model.RecordType;
import com.aliyun.datahub.client.model.TupleRecordData;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.catalog.CatalogFactory;
import org.apache.flink.table.catalog.CatalogTable;
import org.apache.flink.table.catalog.ObjectPath;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.factories.BatchTableSourceFactory;
import org.apache.flink.table.factories.StreamTableSinkFactory;
import org.apache.flink.table.factories.TableFactory;
import org.apache.flink.table.factories.TableSourceParserFactory;
import org.apache.flink.table.sinks.StreamTableSink;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;

/**
 * The Holohub (DataHub) connectors against the in-memory DataHub of stubs/datahub: the sink, source
 * and default parser made by the table factory the engine finds by the table's connector.type, the
 * catalog on PostgreSQL, and the multi-topic source and parser. Jobs: sink | source [startTime] |
 * parser | catalog | multi-source | multi-parser.
 */
public class DatahubExample {

	/**
	 * Address that every client and table property points at; the datahub.endpoint system property
	 * overrides it.
	 */
	static final String ENDPOINT = System.getProperty("datahub.endpoint", "http://localhost:8080");
	/**
	 * Server URL ending in a slash: catalog appends postgres or holohub as database, and hands the
	 * catalog the bare URL.
	 */
	static final String PG = "jdbc:postgresql://" + System.getProperty("holohub.pg.host", "localhost") + ":"
		+ System.getProperty("holohub.pg.port", "5432") + "/";
	static final String PROJECT = "holohub";
	/**
	 * Second precision, so start and end times drop milliseconds; that is why jobs sleep 1100 ms
	 * around them.
	 */
	static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** What the jobs' sinks received, in this JVM. */
	static final ConcurrentLinkedQueue<String> RECEIVED = new ConcurrentLinkedQueue<>();

	/**
	 * The first argument names the job and the second, for source only, an optional start time; no
	 * argument or an unknown name throws IllegalArgumentException.
	 */
	public static void run(String[] args) throws Exception {
		String job = args.length > 0 ? args[0] : "";
		switch (job) {
			case "sink":
				sink("orders_sink");
				break;
			case "source":
				source(args.length > 1 ? args[1] : null);
				break;
			case "parser":
				parser();
				break;
			case "catalog":
				catalog();
				break;
			case "multi-source":
				multiSource();
				break;
			case "multi-parser":
				multiParser();
				break;
			default:
				throw new IllegalArgumentException("unknown job '" + job + "'");
		}
	}

	/** Rows through the sink the factory makes, then the topic's records. */
	static void sink(String topic) throws Exception {
		// Two shards, so both shard ids are read back below.
		createTopic(topic, 2);
		Map<String, String> props = tableProperties(topic);
		StreamTableSink sink = ((StreamTableSinkFactory) findFactory(props)).createStreamTableSink(props);
		// Each row is paired with a Boolean flag as retract and upsert streams carry it; the third
		// is sent with false, so the records read back show what the sink did with it.
		writeRows(sink, Tuple2.of(true, Row.of(1L, "apple", new BigDecimal("3.50"), Timestamp.valueOf("2024-05-01 10:00:00.250"))),
			Tuple2.of(true, Row.of(2L, "pear", new BigDecimal("1.25"), Timestamp.valueOf("2024-05-01 11:00:00"))),
			Tuple2.of(false, Row.of(3L, "deleted", BigDecimal.ONE, Timestamp.valueOf("2024-05-01 12:00:00"))));
		for (String shard : Arrays.asList("0", "1")) {
			// Each shard is read from its oldest record, up to 100 records, with a new client per
			// call.
			String cursor = client().getCursor(PROJECT, topic, shard, CursorType.OLDEST, 0).getCursor();
			for (RecordEntry e : client().getRecords(PROJECT, topic, shard, null, cursor, 100).getRecords()) {
				System.out.println("topic " + topic + " shard " + shard + ": " + describe(e));
			}
		}
	}

	/** Records written before the start time are skipped; the batch read ends at the end time. */
	static void source(String startTime) throws Exception {
		String topic = "orders_source";
		createTopic(topic, 2);
		// The record is put and 1100 ms pass before start is formatted, so its second lies before
		// start: a record at 10:00:00.700 gives a start of "10:00:01" or later.
		put(topic, 1L, "before start");
		Thread.sleep(1100);
		// A start time from the command line is passed on as given instead of the computed one.
		String start = startTime != null ? startTime : FORMAT.format(new Date());
		put(topic, 2L, "in range");
		put(topic, 3L, "in range");
		// The second sleep puts the end time in a later second than the two in-range records.
		Thread.sleep(1100);
		Map<String, String> props = tableProperties(topic);
		props.put("startTime", start);
		props.put("endTime", FORMAT.format(new Date()));
		// With endTime and this setting the source comes from createBatchTableSource and is read
		// below as a bounded stream.
		props.put("blinkEnvironmentTypeKey", "batchExec");
		System.out.println("reading from " + props.get("startTime") + " to " + props.get("endTime"));
		BatchTableSource source = ((BatchTableSourceFactory) findFactory(props)).createBatchTableSource(props);
		System.out.println(source.explainSource() + ", schema " + source.getTableSchema());
		// No parser, so the Printer prints the records themselves.
		run(source.getBoundedStream(env()), null);
	}

	/** The factory's default parser turns records of the topic into rows of the table. */
	static void parser() throws Exception {
		String topic = "orders_parser";
		// One shard, since the records are read back from shard "0" only.
		createTopic(topic, 1);
		put(topic, 7L, "fig");
		put(topic, 8L, "kiwi");
		Map<String, String> props = tableProperties(topic);
		TableProperties properties = new TableProperties();
		properties.putProperties(props);
		// The schema is built from the __schema__ entries tableProperties put, and goes to
		// createParser along with the properties.
		RichTableSchema schema = properties.readSchemaFromProperties(DatahubExample.class.getClassLoader());
		TableSourceParser parser = ((TableSourceParserFactory) findFactory(props)).createParser("orders", schema, properties);
		System.out.println("parser " + parser.getParser().getClass().getSimpleName() + " of source fields "
			+ parser.getParameters() + ", rows " + parser.getParser().getResultType(null, null));
		String cursor = client().getCursor(PROJECT, topic, "0", CursorType.OLDEST, 0).getCursor();
		List<RecordEntry> records = client().getRecords(PROJECT, topic, "0", null, cursor, 10).getRecords();
		// A parser of any other class makes this cast throw ClassCastException.
		SourceCollectorTableFunction function = (SourceCollectorTableFunction) parser.getParser();
		// RECEIVED may still hold an earlier job's lines; the collector is set before open and
		// eval so the rows eval produces reach printer.
		RECEIVED.clear();
		function.setCollector(printer());
		function.open(new ConnectorsExample.LocalFunctionContext());
		function.eval(records);
		function.close();
		for (String line : RECEIVED) {
			System.out.println(line);
		}
	}

	/**
	 * The catalog's table on PostgreSQL (database holohub; endpoints from hg_get_hub_endpoints()),
	 * handed to the factory as the engine does (connector.type from the table type), then a table with
	 * a column of an unsupported type.
	 */
	static void catalog() throws Exception {
		try (Connection conn = DriverManager.getConnection(PG + "postgres", "postgres", "")) {
			// Fails when the database exists; the message is printed and the job goes on, so it
			// can run again.
			conn.createStatement().execute("CREATE DATABASE " + PROJECT);
		} catch (SQLException e) {
			System.out.println("database " + PROJECT + ": " + e.getMessage());
		}
		try (Connection conn = DriverManager.getConnection(PG + PROJECT, "postgres", "");
			InputStream sql = DatahubExample.class.getResourceAsStream("/hg_get_hub_endpoints.sql")) {
			Statement st = conn.createStatement();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// script as one string.
			st.execute(new Scanner(sql, "UTF-8").useDelimiter("\\A").next());
			// ON CONFLICT turns a rerun into an update; all three net types point at ENDPOINT,
			// whichever one the catalog looks up.
			PreparedStatement ps = conn.prepareStatement("INSERT INTO hg_hub_endpoints VALUES (?, ?)"
				+ " ON CONFLICT (net_type) DO UPDATE SET endpoint = EXCLUDED.endpoint");
			for (String netType : new String[]{"intranet", "vpc", "internet"}) {
				ps.setString(1, netType);
				ps.setString(2, ENDPOINT);
				ps.executeUpdate();
			}
			st.execute("CREATE TABLE IF NOT EXISTS orders_holo (id int8, name text, price numeric(10,2), ts timestamptz)");
			// The bytea column is the unsupported type the end of this job asks the catalog for.
			st.execute("CREATE TABLE IF NOT EXISTS blobs_holo (id int4, data bytea)");
		}
		Map<String, String> catalogProps = new HashMap<>();
		catalogProps.put("project", PROJECT);
		catalogProps.put("accessid", "postgres");
		catalogProps.put("accesskey", "secret");
		catalogProps.put("jdbcurl", PG);
		// Keeps the last catalog factory the service loader yields; with none registered, factory
		// stays null and createCatalog throws NullPointerException.
		CatalogFactory<?> factory = null;
		for (CatalogFactory<?> f : ServiceLoader.load(CatalogFactory.class)) {
			factory = f;
		}
		Object catalog = factory.createCatalog("holo", catalogProps);
		CatalogTable table = ((org.apache.flink.table.catalog.jdbc.postgres.PostgresJDBCCatalog) catalog)
			.getTable(new ObjectPath(PROJECT, "orders_holo"));
		System.out.println("table type " + table.getTableType() + ", " + table.getTableSchema());
		System.out.println("properties " + new java.util.TreeMap<>(table.getProperties()));
		createTopic("orders_holo", 1);
		Map<String, String> props = new HashMap<>(table.getProperties());
		// Sets connector.type from the table type so findFactory can match the table as the engine
		// would.
		props.put("connector.type", table.getTableType());
		props.put("connector.property-version", "1");
		// Column names and types come from the catalog's schema rather than from tableProperties.
		putSchema(props, "orders_holo", table.getTableSchema());
		StreamTableSink sink = ((StreamTableSinkFactory) findFactory(props)).createStreamTableSink(props);
		// writeRows builds rows of LONG, STRING, BIG_DEC and SQL_TIMESTAMP, which must fit the
		// four columns of orders_holo.
		writeRows(sink, Tuple2.of(true, Row.of(5L, "plum", new BigDecimal("2.00"), Timestamp.valueOf("2024-06-01 08:00:00"))));
		String cursor = client().getCursor(PROJECT, "orders_holo", "0", CursorType.OLDEST, 0).getCursor();
		for (RecordEntry e : client().getRecords(PROJECT, "orders_holo", "0", null, cursor, 10).getRecords()) {
			System.out.println("written through the catalog table's sink: " + describe(e));
		}
		try {
			((org.apache.flink.table.catalog.jdbc.postgres.PostgresJDBCCatalog) catalog).getTable(new ObjectPath(PROJECT, "blobs_holo"));
		} catch (RuntimeException e) {
			// The RuntimeException's message and its cause's message are both printed.
			System.out.println("blobs_holo: " + e.getMessage() + ": " + e.getCause().getMessage());
		}
	}

	/** Two single-shard topics read from a start to an end time, emitting (topic, records). */
	static void multiSource() throws Exception {
		// multiTopics leaves in each topic an old record before start and two after; the end time
		// is taken when the source is built.
		String start = multiTopics("m_src_");
		DatahubMultiTopicTableSource tableSource = new DatahubMultiTopicTableSource("multi", new TableProperties(),
			ENDPOINT, PROJECT, "m_src_a,m_src_b", "id", "key", start, FORMAT.format(new Date()), 3, 100, 10);
		// Written only after the end time was taken, with m_src_b's own schema.
		put("m_src_b", client().getTopic(PROJECT, "m_src_b").getRecordSchema(), 3L, "after end");
		System.out.println(tableSource.explainSource() + ", schema " + tableSource.getTableSchema()
			+ ", mapping " + tableSource.getFieldMapping());
		SourceFunction<Tuple2<String, List<RecordEntry>>> source = tableSource.getSourceFunction();
		// a bounded (batch) read: the source ends once its readers reach the end time
		((AbstractParallelSource<?, ?>) source).enableExitAfterReadFinished();
		// The produced type comes from the source itself, so Flink does not have to infer the
		// Tuple2 of topic and record list.
		run(env().addSource(source, tableSource.explainSource(), ((AbstractParallelSource) source).getProducedType()), null);
	}

	/** The multi-topic parser's rows, with the topic in the field named by fromTopicField. */
	static void multiParser() throws Exception {
		String start = multiTopics("m_par_");
		Map<String, String> props = new HashMap<>();
		// Names the column, declared as column 2 below, that receives each row's topic.
		props.put("fromTopicField", "topic");
		// Declared by hand since no table factory is involved; the parser reads its schema from
		// these entries.
		props.put("__schema__.column.0.name", "id");
		props.put("__schema__.column.0.type", "BIGINT");
		props.put("__schema__.column.1.name", "name");
		props.put("__schema__.column.1.type", "VARCHAR");
		props.put("__schema__.column.2.name", "topic");
		props.put("__schema__.column.2.type", "VARCHAR");
		TableProperties properties = new TableProperties();
		properties.putProperties(props);
		DatahubMultiTopicParser parser = new DatahubMultiTopicParser(
			properties.readSchemaFromProperties(DatahubExample.class.getClassLoader()), properties);
		// The same properties go to the source, with both topics and the start time multiTopics
		// returned.
		DatahubMultiTopicTableSource tableSource = new DatahubMultiTopicTableSource("multi", properties,
			ENDPOINT, PROJECT, "m_par_a,m_par_b", "id", "key", start, FORMAT.format(new Date()), 3, 100, 10);
		SourceFunction<Tuple2<String, List<RecordEntry>>> source = tableSource.getSourceFunction();
		((AbstractParallelSource<?, ?>) source).enableExitAfterReadFinished();
		System.out.println("parser rows " + parser.getResultType(null, null));
		// With a parser given, the Printer turns each (topic, records) pair into rows instead of
		// printing records.
		run(env().addSource(source, tableSource.explainSource(), ((AbstractParallelSource) source).getProducedType()), parser);
	}

	/** Topics a and b (one shard, fields id and name): a record before the start time, two after. */
	static String multiTopics(String prefix) throws Exception {
		// Only id and name, unlike ORDERS, so the put taking a schema is used.
		RecordSchema schema = new RecordSchema().addField(new Field("id", FieldType.BIGINT)).addField(new Field("name", FieldType.STRING));
		for (String t : new String[]{prefix + "a", prefix + "b"}) {
			createTopic(t, 1, schema);
			put(t, schema, 0L, "old " + t);
		}
		// The same second-boundary spacing as in source: old records fall before start, the two
		// new ones before the end time callers take later.
		Thread.sleep(1100);
		String start = FORMAT.format(new Date());
		for (String t : new String[]{prefix + "a", prefix + "b"}) {
			put(t, schema, 1L, "one " + t);
			put(t, schema, 2L, "two " + t);
		}
		Thread.sleep(1100);
		return start;
	}

	/** Runs a local job of the stream into a sink that prints what comes, through the parser if given. */
	static <T> void run(DataStream<T> stream, DatahubMultiTopicParser parser) throws Exception {
		// Clearing first keeps lines of an earlier job in this JVM out of the print.
		RECEIVED.clear();
		// A single sink instance, so lines arrive in the order received and a parser is opened
		// only once.
		stream.addSink(new Printer<>(parser)).setParallelism(1);
		// execute returns once the local job finishes, so RECEIVED then holds everything the sink
		// got; this needs a bounded source.
		stream.getExecutionEnvironment().execute("datahub");
		for (String line : RECEIVED) {
			System.out.println(line);
		}
	}

	/** The engine's end of a job: the records, or the rows the parser makes of them. */
	static class Printer<T> implements SinkFunction<T> {
		private final DatahubMultiTopicParser parser;
		/**
		 * Transient, so a deserialized copy that Flink runs starts at false and opens its own
		 * parser on the first value.
		 */
		private transient boolean opened;

		Printer(DatahubMultiTopicParser parser) {
			this.parser = parser;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void invoke(T value, Context context) throws Exception {
			// Without a parser the value is described as it comes, which works for anything
			// describe accepts.
			if (parser == null) {
				RECEIVED.add(describe(value));
				return;
			}
			// Opened lazily on the first value, collector before open, as in parser.
			if (!opened) {
				parser.setCollector(printer());
				parser.open(new ConnectorsExample.LocalFunctionContext());
				opened = true;
			}
			// Only (topic, records) pairs from the multi-topic source fit this cast.
			Tuple2<String, List<RecordEntry>> batch = (Tuple2<String, List<RecordEntry>>) value;
			parser.eval(batch.f0, batch.f1);
		}
	}

	/**
	 * Shared by parser and Printer: each row becomes a line in RECEIVED, and close has nothing to
	 * release.
	 */
	static Collector<BaseRow> printer() {
		return new Collector<BaseRow>() {
			@Override
			public void collect(BaseRow row) {
				RECEIVED.add("row " + row);
			}

			@Override
			public void close() {
			}
		};
	}

	@SuppressWarnings("unchecked")
	static String describe(Object value) {
		// Recursive: a Tuple2's second field and each List element are described again; anything
		// else must be a RecordEntry holding TupleRecordData or a cast throws ClassCastException,
		// so a multi-source pair prints as "(m_src_a, [seq N [id=1, name=one m_src_a], ...])".
		if (value instanceof Tuple2) {
			return "(" + ((Tuple2<?, ?>) value).f0 + ", " + describe(((Tuple2<?, ?>) value).f1) + ")";
		} else if (value instanceof List) {
			List<String> out = new ArrayList<>();
			for (RecordEntry e : (List<RecordEntry>) value) {
				out.add(describe(e));
			}
			return out.toString();
		}
		RecordEntry e = (RecordEntry) value;
		TupleRecordData data = (TupleRecordData) e.getRecordData();
		List<String> fields = new ArrayList<>();
		for (Field f : data.getRecordSchema().getFields()) {
			// Values are read by field name, in schema order.
			fields.add(f.getName() + "=" + data.getField(f.getName()));
		}
		return "seq " + e.getSequence() + " " + fields;
	}

	@SafeVarargs
	static void writeRows(StreamTableSink sink, Tuple2<Boolean, Row>... rows) throws Exception {
		StreamExecutionEnvironment env = env();
		// Row type of each tuple's second field, matching id, name, price and ts of
		// tableProperties and orders_holo; every Row passed must fit it.
		RowTypeInfo rowType = new RowTypeInfo(Types.LONG, Types.STRING, Types.BIG_DEC, Types.SQL_TIMESTAMP);
		// The type is given explicitly because Row field types cannot be inferred from the
		// collection.
		sink.emitDataStream(env.fromCollection(Arrays.asList(rows), new TupleTypeInfo<>(Types.BOOLEAN, rowType)));
		// Blocks until the finite collection has been written through the sink.
		env.execute("datahub sink");
	}

	static StreamExecutionEnvironment env() {
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(1);
		// Object reuse lets chained operators hand on the same object instead of copies.
		env.getConfig().enableObjectReuse();
		return env;
	}

	/** The engine's choice of a table factory: the first whose required context the properties hold. */
	static TableFactory findFactory(Map<String, String> props) {
		// The service loader's order decides which of several matching factories wins.
		for (TableFactory factory : ServiceLoader.load(TableFactory.class)) {
			boolean matches = true;
			// Each required entry must equal the property: a missing key yields null, so such a
			// factory is skipped, and a factory with no required context matches any properties;
			// tableProperties supplies connector.type=holohub and connector.property-version=1.
			for (Map.Entry<String, String> e : factory.requiredContext().entrySet()) {
				matches &= e.getValue().equals(props.get(e.getKey()));
			}
			if (matches) {
				return factory;
			}
		}
		throw new IllegalStateException("no table factory for " + props);
	}

	/** A Holohub table (id, name, price, ts) on the topic, as the engine hands its properties on. */
	static Map<String, String> tableProperties(String topic) {
		Map<String, String> props = new HashMap<>();
		props.put("connector.type", "holohub");
		props.put("connector.property-version", "1");
		props.put("endpoint", ENDPOINT);
		props.put("project", PROJECT);
		props.put("topic", topic);
		props.put("accessid", "id");
		props.put("accesskey", "key");
		// Columns in the order of ORDERS and of the rows writeRows builds.
		putSchema(props, topic, TableSchema.builder().field("id", org.apache.flink.table.types.DataTypes.LONG)
			.field("name", org.apache.flink.table.types.DataTypes.STRING)
			.field("price", new org.apache.flink.table.types.DecimalType(10, 2))
			.field("ts", org.apache.flink.table.types.DataTypes.TIMESTAMP).build());
		props.put("__schema__.primarykey", "id");
		return props;
	}

	/** The engine's table name and schema entries of the properties. */
	static void putSchema(Map<String, String> props, String tableName, TableSchema schema) {
		props.put("__tablename__", tableName);
		// Entries are numbered from 0 in column order, each type given by its toString;
		// readSchemaFromProperties reads them back in parser.
		for (int i = 0; i < schema.getColumnNames().length; i++) {
			props.put("__schema__.column." + i + ".name", schema.getColumnNames()[i]);
			props.put("__schema__.column." + i + ".type", schema.getType(i).toString());
		}
	}

	static DatahubClient client() {
		// Every call builds its own client on ENDPOINT.
		return DatahubClientBuilder.newBuilder().setDatahubConfig(new DatahubConfig(ENDPOINT, new AliyunAccount("id", "key"))).build();
	}

	/**
	 * Record schema of the orders topics, field for field the columns of tableProperties.
	 */
	static final RecordSchema ORDERS = new RecordSchema().addField(new Field("id", FieldType.BIGINT))
		.addField(new Field("name", FieldType.STRING)).addField(new Field("price", FieldType.DECIMAL))
		.addField(new Field("ts", FieldType.TIMESTAMP));

	static void createTopic(String topic, int shards) {
		createTopic(topic, shards, ORDERS);
	}

	/** Creates the project and topic in the in-memory DataHub unless there. */
	static void createTopic(String topic, int shards, RecordSchema schema) {
		try {
			client().createProject(PROJECT, "examples");
		} catch (DatahubClientException e) {
			// there already
		}
		// Unlike createProject, an exception here is not caught and ends the job.
		client().createTopic(PROJECT, topic, shards, 1, RecordType.TUPLE, schema, "examples");
	}

	static void put(String topic, long id, String name) {
		TupleRecordData data = new TupleRecordData(ORDERS);
		data.setField("id", id);
		data.setField("name", name);
		// Price is the id followed by .5, so id 7 gives 7.5.
		data.setField("price", new BigDecimal(id + ".5"));
		// Milliseconds times 1000, giving the current time in microseconds.
		data.setField("ts", System.currentTimeMillis() * 1000);
		put(topic, data);
	}

	static void put(String topic, RecordSchema schema, long id, String name) {
		TupleRecordData data = new TupleRecordData(schema);
		data.setField("id", id);
		data.setField("name", name);
		put(topic, data);
	}

	static void put(String topic, TupleRecordData data) {
		RecordEntry entry = new RecordEntry();
		// Every record goes to shard "0", on the two-shard topics too.
		entry.setShardId("0");
		entry.setRecordData(data);
		client().putRecords(PROJECT, topic, Arrays.asList(entry));
	}
}
