/*
 * Runs the multi-topic DataHub source and parser against test topics in project "p", each with one
 * shard "0" and an id/name schema. The read test writes records before, inside and after a time
 * window, with second-rounded boundaries. It then expects only the records inside the window from
 * both topics, using each constructor of the table source. The parser test checks that the topic
 * name fills the column named by fromtopicfield.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.DatahubClientBuilder;
import com.aliyun.datahub.client.DatahubConfig;
import com.aliyun.datahub.client.auth.AliyunAccount;
import com.aliyun.datahub.client.model.Field;
import com.aliyun.datahub.client.model.FieldType;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.RecordSchema;
import com.aliyun.datahub.client.model.RecordType;
import com.aliyun.datahub.client.model.TupleRecordData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.Collector;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The multi-topic source and parser on the in-memory DataHub.
 */
public class DatahubMultiTopicTest {

	/**
	 * Every client the helpers build uses this endpoint, so topics and records made by one client
	 * are visible to the next.
	 */
	private static final String ENDPOINT = "test://multi";
	private static final RecordSchema SCHEMA = new RecordSchema().addField(new Field("id", FieldType.BIGINT))
			.addField(new Field("name", FieldType.STRING));
	/**
	 * Boundaries have whole-second precision, so the tests sleep 1.1 s to put records on the right
	 * side of them.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Test(timeout = 30000)
	public void readsEachTopicFromStartToEndTimeAndStops() throws Exception {
		createTopics("a", "b");
		put("a", 1L);
		// Record 1 is written more than a second before start, so it falls outside the window.
		Thread.sleep(1100);
		String start = FORMAT.format(new Date());
		put("a", 2L);
		put("b", 3L);
		put("b", 4L);
		Thread.sleep(1100);
		String end = FORMAT.format(new Date());
		// Record 5 comes after end and must not be read.
		put("b", 5L);
		// Topic a's split is read before topic b's, and within a topic records keep their write
		// order.
		assertEquals(Arrays.asList("a:2", "b:3", "b:4"), read(start, end, "id", "key"));
		// without an access id and key the source is built by its other constructor
		assertEquals(Arrays.asList("a:2", "b:3", "b:4"), read(start, end, "", ""));
	}

	/**
	 * Reads every split of subtask 0 of 1, each through a new reader, and returns "topic:id"
	 * strings in read order.
	 */
	private static List<String> read(String start, String end, String accessId, String accessKey) throws Exception {
		DatahubMultiTopicSource source = new DatahubMultiTopicTableSource("t", new TableProperties(), ENDPOINT, "p",
				"a,b", accessId, accessKey, start, end, 3, 10, 10).createSource();
		List<String> read = new ArrayList<>();
		for (InputSplit split : source.createInputSplitsForCurrentSubTask(1, 0)) {
			RecordReader<Tuple2<String, List<RecordEntry>>, Long> reader = source.createReader(null);
			reader.open(split, null);
			while (reader.next()) {
				for (RecordEntry e : reader.getMessage().f1) {
					// f0 is the topic name and f1 is the batch of records read from it.
					read.add(reader.getMessage().f0 + ":" + ((TupleRecordData) e.getRecordData()).getField("id"));
				}
			}
			reader.close();
		}
		return read;
	}

	@Test
	public void parserSetsTheTopicField() {
		createTopics("c");
		put("c", 9L);
		Map<String, String> props = new HashMap<>();
		// Names the column that receives the topic name.
		props.put("fromtopicfield", "topic");
		String[][] columns = {{"id", "BIGINT"}, {"name", "VARCHAR"}, {"topic", "VARCHAR"}};
		// The schema is given as numbered name and type properties, one pair per column.
		for (int i = 0; i < columns.length; i++) {
			props.put("__schema__.column." + i + ".name", columns[i][0]);
			props.put("__schema__.column." + i + ".type", columns[i][1]);
		}
		TableProperties properties = new TableProperties();
		properties.putProperties(props);
		DatahubMultiTopicParser parser = new DatahubMultiTopicParser(
				properties.readSchemaFromProperties(getClass().getClassLoader()), properties);
		List<String> rows = new ArrayList<>();
		parser.setCollector(new Collector<BaseRow>() {
			public void collect(BaseRow row) {
				rows.add(row.toString());
			}

			public void close() {
			}
		});
		parser.open(null);
		// Reads shard "0" of topic c from its oldest record.
		String cursor = client().getCursor("p", "c", "0", com.aliyun.datahub.client.model.CursorType.OLDEST, 0).getCursor();
		parser.eval("c", client().getRecords("p", "c", "0", SCHEMA, cursor, 10).getRecords());
		// The row holds id 9, name n9 and the topic column set to c.
		assertEquals(Collections.singletonList("(9,n9,c)"), rows);
	}

	private static DatahubClient client() {
		return DatahubClientBuilder.newBuilder().setDatahubConfig(new DatahubConfig(ENDPOINT, new AliyunAccount("id", "key"))).build();
	}

	private static void createTopics(String... topics) {
		try {
			// The project may already exist from the other test, so the failure is ignored. Topics
			// are not reused between the tests.
			client().createProject("p", "");
		} catch (RuntimeException e) {
			// there already
		}
		for (String topic : topics) {
			client().createTopic("p", topic, 1, 1, RecordType.TUPLE, SCHEMA, "");
		}
	}

	/**
	 * Writes one record to shard "0" with the given id and the name "n" plus the id.
	 */
	private static void put(String topic, long id) {
		TupleRecordData data = new TupleRecordData(SCHEMA);
		data.setField("id", id);
		data.setField("name", "n" + id);
		RecordEntry entry = new RecordEntry();
		entry.setShardId("0");
		entry.setRecordData(data);
		client().putRecords("p", topic, Collections.singletonList(entry));
	}
}
