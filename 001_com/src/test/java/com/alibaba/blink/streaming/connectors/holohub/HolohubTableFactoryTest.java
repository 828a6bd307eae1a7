/*
 * Exercises the Holohub table factory against a DataHub endpoint reached through the DataHub
 * client. Each test creates its own topic in project p with the same four-column schema, then
 * builds a sink, a batch source or a parser from a property map. props() supplies that map, and
 * findFactory() picks the factory for it through ServiceLoader. put() and client() write to and
 * inspect the topic directly. Batch reads go through readBatch(), which funnels record ids into
 * the shared READ list via the Ids sink. The last two tests pass missing or malformed parameters
 * and expect the factory's parameter exceptions.
 */
package com.alibaba.blink.streaming.connectors.holohub;

import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;
import com.alibaba.blink.streaming.connectors.common.exception.NotEnoughParamsException;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.DatahubClientBuilder;
import com.aliyun.datahub.client.DatahubConfig;
import com.aliyun.datahub.client.auth.AliyunAccount;
import com.aliyun.datahub.client.model.CursorType;
import com.aliyun.datahub.client.model.Field;
import com.aliyun.datahub.client.model.FieldType;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;
import com.aliyun.datahub.client.model.RecordType;
import com.aliyun.datahub.client.model.TupleRecordData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TimeZone;

import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.api.java.typeutils.TupleTypeInfo;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.factories.TableFactory;
import org.apache.flink.table.sinks.StreamTableSink;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.Collector;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The Holohub factory, found by its context, on the in-memory DataHub: sink, source, default parser
 * and the parameter checks they rest on.
 */
public class HolohubTableFactoryTest {

	private static final String ENDPOINT = "test://holohub";
	/**
	 * Schema for every topic the tests create, write and read; its field order and types line up
	 * with the columns props() declares: BIGINT, VARCHAR, DECIMAL(10,2), TIMESTAMP.
	 */
	private static final RecordSchema SCHEMA = new RecordSchema().addField(new Field("id", FieldType.BIGINT))
			.addField(new Field("name", FieldType.STRING)).addField(new Field("price", FieldType.DECIMAL))
			.addField(new Field("ts", FieldType.TIMESTAMP));
	/**
	 * Collects ids from the Ids sink. It is static because Flink serializes the sink function, so
	 * only a static list is visible to both the job and the test; it is synchronized because job
	 * threads add to it.
	 */
	private static final List<String> READ = Collections.synchronizedList(new ArrayList<>());

	@Test
	public void sinkWritesUpsertsToTheTopic() throws Exception {
		// Two shards, so the sink may place the record in either; the check below reads both.
		createTopic("sink", 2);
		Map<String, String> props = props("sink");
		StreamTableSink sink = ((HolohubTableFactory) findFactory(props)).createStreamTableSink(props);
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(1);
		// Upsert stream type: the Boolean marks an upsert (true) or a delete (false), and the row
		// fields follow the schema order.
		TupleTypeInfo<Tuple2<Boolean, Row>> type = new TupleTypeInfo<>(Types.BOOLEAN,
				new RowTypeInfo(Types.LONG, Types.STRING, Types.BIG_DEC, Types.SQL_TIMESTAMP));
		sink.emitDataStream(env.fromCollection(Arrays.asList(
				Tuple2.of(true, Row.of(1L, "apple", new BigDecimal("3.50"), new Timestamp(1000250L))),
				Tuple2.of(false, Row.of(2L, "gone", BigDecimal.ONE, new Timestamp(0L)))), type));
		env.execute();

		List<String> records = new ArrayList<>();
		// Reads every shard from its oldest record, at most ten records each, and renders id,
		// name, price and ts as one string. For the upsert, the timestamp of 1000250 ms comes back
		// as 1000000000, which is 1000 whole seconds in microseconds with the 250 ms cut off.
		for (String shard : new String[]{"0", "1"}) {
			String cursor = client().getCursor("p", "sink", shard, CursorType.OLDEST, 0).getCursor();
			for (RecordEntry e : client().getRecords("p", "sink", shard, SCHEMA, cursor, 10).getRecords()) {
				TupleRecordData d = (TupleRecordData) e.getRecordData();
				records.add(d.getField("id") + " " + d.getField("name") + " " + d.getField("price") + " " + d.getField("ts"));
			}
		}
		// the delete is dropped; milliseconds are not kept by default
		assertEquals(Collections.singletonList("1 apple 3.50 1000000000"), records);
	}

	@Test(timeout = 60000)
	public void batchSourceReadsFromStartToEndTime() throws Exception {
		createTopic("source", 2);
		// Record 1 is put before the 1.1 s pause, so it lies in an earlier second than start,
		// which is formatted to whole seconds.
		put("source", "0", 1L);
		Thread.sleep(1100);
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Records 2 and 3 come after start and, because of the second pause, in an earlier second
		// than end.
		put("source", "0", 2L);
		put("source", "1", 3L);
		Thread.sleep(1100);
		Map<String, String> props = props("source");
		props.put("startTime", start);
		props.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		props.put("blinkEnvironmentTypeKey", "batchExec");
		// Record 4 is put only after end has been read from the clock, so the expected ids are 2
		// and 3.
		put("source", "1", 4L);
		assertEquals(Arrays.asList("2", "3"), readBatch(props));
	}

	/** A start timestamp in milliseconds goes before the start date string. */
	@Test(timeout = 60000)
	public void batchSourceStartsAtTheStartTimestamp() throws Exception {
		createTopic("source_ms", 1);
		Map<String, String> props = props("source_ms");
		// With this second-precision start alone, record 1 would be read.
		props.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		put("source_ms", "0", 1L);
		// The 10 ms pause puts startTimeMs after record 1 and before record 2, so only record 2 is
		// expected.
		Thread.sleep(10);
		props.put("startTimeMs", String.valueOf(System.currentTimeMillis()));
		put("source_ms", "0", 2L);
		Thread.sleep(1100);
		props.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		props.put("blinkEnvironmentTypeKey", "batchExec");
		assertEquals(Collections.singletonList("2"), readBatch(props));
	}

	/**
	 * Builds the batch source from props and runs its bounded stream into the Ids sink on a
	 * one-slot local environment. It returns READ sorted, so the result does not depend on which
	 * shard is read first. The returned list is READ itself, so the next call clears it.
	 */
	private static List<String> readBatch(Map<String, String> props) throws Exception {
		BatchTableSource source = ((HolohubTableFactory) findFactory(props)).createBatchTableSource(props);
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(1);
		env.getConfig().enableObjectReuse();
		// Cleared before each run because the static list outlives single tests.
		READ.clear();
		source.getBoundedStream(env).addSink(new Ids());
		env.execute();
		Collections.sort(READ);
		return READ;
	}

	@Test
	public void defaultParserGivesRowsOfTheSchema() throws Exception {
		createTopic("parser", 1);
		// One record with id 7, which put() turns into name n7, price 7.25 and ts 2000000.
		put("parser", "0", 7L);
		Map<String, String> props = props("parser");
		TableProperties properties = new TableProperties();
		properties.putProperties(props);
		TableSourceParser parser = ((HolohubTableFactory) findFactory(props))
				.createParser("t", properties.readSchemaFromProperties(getClass().getClassLoader()), properties);
		assertEquals(Collections.singletonList("f0"), parser.getParameters());
		SourceCollectorTableFunction function = (SourceCollectorTableFunction) parser.getParser();
		List<String> rows = new ArrayList<>();
		function.setCollector(new Collector<BaseRow>() {
			public void collect(BaseRow row) {
				rows.add(row.toString());
			}

			public void close() {
			}
		});
		// The function is opened before eval; eval takes the RecordEntry list fetched from the
		// shard and hands each row to the collector set above.
		function.open(null);
		String cursor = client().getCursor("p", "parser", "0", CursorType.OLDEST, 0).getCursor();
		function.eval(client().getRecords("p", "parser", "0", SCHEMA, cursor, 10).getRecords());
		// the timestamp (2000000 us) as the engine's internal local milliseconds
		assertEquals(Collections.singletonList("(7,n7,7.25," + (2000 + TimeZone.getDefault().getOffset(2000L)) + ")"), rows);
	}

	@Test
	public void missingCredentialsAreRejected() {
		HolohubTableFactory factory = new HolohubTableFactory();
		Map<String, String> noKey = props("x");
		// The sink is checked without accesskey and the source without accessid; everything else
		// in the map is complete, and topic x is never created.
		noKey.remove("accesskey");
		Map<String, String> noId = props("x");
		noId.remove("accessid");
		try {
			factory.createStreamTableSink(noKey);
			fail();
		} catch (NotEnoughParamsException e) {
			// expected
		}
		try {
			factory.createStreamTableSource(noId);
			fail();
		} catch (NotEnoughParamsException e) {
			// expected
		}
	}

	@Test
	public void badTimeFormatIsRejected() {
		Map<String, String> props = props("x");
		// The time pattern used elsewhere is yyyy-MM-dd HH:mm:ss, so a date with slashes must fail
		// the stream source.
		props.put("startTime", "2020/01/01");
		try {
			new HolohubTableFactory().createStreamTableSource(props);
			fail();
		} catch (InvalidParamException e) {
			// expected
		}
		// A valid start with an unparseable end must fail the batch source as well.
		props.put("startTime", "2020-01-01 00:00:00");
		props.put("endTime", "tomorrow");
		props.put("blinkEnvironmentTypeKey", "batchExec");
		try {
			new HolohubTableFactory().createBatchTableSource(props);
			fail();
		} catch (InvalidParamException e) {
			// expected
		}
	}

	/**
	 * Receives each batch of RecordEntry the bounded stream emits and records each id field as a
	 * string.
	 */
	private static class Ids implements SinkFunction<List<RecordEntry>> {
		@Override
		public void invoke(List<RecordEntry> records, Context context) {
			for (RecordEntry e : records) {
				READ.add(String.valueOf(((TupleRecordData) e.getRecordData()).getField("id")));
			}
		}
	}

	/**
	 * Returns the first factory on the class path whose required context is a subset of the given
	 * properties. The callers cast it to HolohubTableFactory, so a different factory matching
	 * first would show up as a ClassCastException.
	 */
	private static TableFactory findFactory(Map<String, String> props) {
		for (TableFactory factory : ServiceLoader.load(TableFactory.class)) {
			if (props.entrySet().containsAll(factory.requiredContext().entrySet())) {
				return factory;
			}
		}
		throw new AssertionError("no factory");
	}

	/**
	 * Builds a fresh, mutable map on each call, so tests can add or remove keys. The credentials
	 * id and key match client(). The __schema__ entries declare the four columns in SCHEMA's order
	 * with id as primary key, and __tablename__ t matches the name createParser is given.
	 */
	private static Map<String, String> props(String topic) {
		Map<String, String> props = new HashMap<>();
		props.put("connector.type", "holohub");
		props.put("connector.property-version", "1");
		props.put("endpoint", ENDPOINT);
		props.put("project", "p");
		props.put("topic", topic);
		props.put("accessid", "id");
		props.put("accesskey", "key");
		props.put("__tablename__", "t");
		String[][] columns = {{"id", "BIGINT"}, {"name", "VARCHAR"}, {"price", "DECIMAL(10,2)"}, {"ts", "TIMESTAMP"}};
		for (int i = 0; i < columns.length; i++) {
			props.put("__schema__.column." + i + ".name", columns[i][0]);
			props.put("__schema__.column." + i + ".type", columns[i][1]);
		}
		props.put("__schema__.primarykey", "id");
		return props;
	}

	private static DatahubClient client() {
		// Builds a new client on each call, for the same endpoint and the credentials props()
		// puts.
		return DatahubClientBuilder.newBuilder().setDatahubConfig(new DatahubConfig(ENDPOINT, new AliyunAccount("id", "key"))).build();
	}

	/**
	 * The project is shared by all tests and may already exist, so its creation error is ignored.
	 * The topic is not guarded, so each test uses a topic name of its own. Each topic gets the
	 * given shard count and TUPLE records of SCHEMA.
	 */
	private static void createTopic(String topic, int shards) {
		try {
			client().createProject("p", "");
		} catch (RuntimeException e) {
			// there already
		}
		client().createTopic("p", topic, shards, 1, RecordType.TUPLE, SCHEMA, "");
	}

	/**
	 * Writes one record to the given shard, with fields derived from id: for 7, name n7 and price
	 * 7.25. ts is always 2000000, which the parser test reads back as 2000 ms.
	 */
	private static void put(String topic, String shard, long id) {
		TupleRecordData data = new TupleRecordData(SCHEMA);
		data.setField("id", id);
		data.setField("name", "n" + id);
		data.setField("price", new BigDecimal(id + ".25"));
		data.setField("ts", 2000000L);
		RecordEntry entry = new RecordEntry();
		entry.setShardId(shard);
		entry.setRecordData(data);
		client().putRecords("p", topic, Collections.singletonList(entry));
	}
}
