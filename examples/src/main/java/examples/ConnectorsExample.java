/*
 * show calls each builder inside a Callable, so a connector that rejects its arguments prints one
 * ERROR line and the run goes on to the next. A built object is told apart by type:
 * ConnectorSource, ConnectorSink, and anything else is cast to ConnectorDimSource. The same
 * UpperCaseName and LineCollector instances go to every builder that takes them, and the primary
 * key comes from the argument. The last part builds a second TT sink and takes its converter. It
 * opens that converter through a RuntimeContextWrapper around LocalFunctionContext, whose
 * accumulators outlive the call, so the count can be read afterwards.
 */
package examples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.alibaba.blink.streaming.connectors.api.ConnectorType;
import com.alibaba.blink.streaming.connectors.api.Connectors;
import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.catalog.SQLColumn;
import com.alibaba.blink.streaming.connectors.api.hbase.HBaseTable;
import com.alibaba.blink.streaming.connectors.common.RuntimeContextWrapper;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.api.common.accumulators.DoubleCounter;
import org.apache.flink.api.common.accumulators.Histogram;
import org.apache.flink.api.common.accumulators.IntCounter;
import org.apache.flink.api.common.accumulators.LongCounter;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.metrics.MetricGroup;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.types.Row;

/**
 * Builds one source, sink and dimension source of each connector type through the connectors API
 * from a schema (id, name, score) and prints what the engine reads from each: row type, connector
 * type, properties, primary key, converter or collector. Then opens the TT sink's converter with a
 * function context, as the engine does, and prints an HBase table's column mapping. Optional
 * argument: the primary key column (default id; "nokey" for none, which dimension sources reject).
 */
public class ConnectorsExample {

	/** User hook of the sinks: upper-cases the name field; counts rows in an accumulator. */
	static class UpperCaseName implements RowConverter<Row, Row> {
		/**
		 * Transient and set only in open, so convert needs open first.
		 */
		private transient LongCounter rows;

		@Override
		public void open(RuntimeContext context) {
			// Gets or creates the accumulator named rows; LocalFunctionContext returns that same
			// counter on later lookups, which is what lets run read the count.
			rows = context.getLongCounter("rows");
			System.out.println("converter opened in subtask " + context.getIndexOfThisSubtask() + " of "
				+ context.getNumberOfParallelSubtasks());
		}

		/**
		 * Fills reuse and returns it instead of a new Row. Fields 0 and 2 pass through, and field
		 * 1 becomes String.valueOf upper-cased, so "ann" becomes "ANN" and a null name becomes
		 * "NULL".
		 */
		@Override
		public Row convert(Row row, Row reuse) {
			rows.add(1L);
			reuse.setField(0, row.getField(0));
			reuse.setField(1, String.valueOf(row.getField(1)).toUpperCase());
			reuse.setField(2, row.getField(2));
			return reuse;
		}

		@Override
		public void close() {
		}
	}

	/** User hook of the sources (the engine calls it; here it is only handed on). */
	static class LineCollector implements SourceCollector {
	}

	/** The engine's context of a function running as the only subtask. */
	static class LocalFunctionContext implements FunctionContext {
		/**
		 * A group that reports to nothing; metrics the converter adds there are not kept.
		 */
		private final MetricGroup metrics = new UnregisteredMetricsGroup();
		/**
		 * One map for every accumulator kind, keyed by name; asking for a name first as one kind
		 * and then as another fails with ClassCastException.
		 */
		private final Map<String, Object> accumulators = new HashMap<>();

		public MetricGroup getMetricGroup() {
			return metrics;
		}

		/**
		 * Fixed at one subtask with index 0, so the converter prints subtask 0 of 1.
		 */
		public int getNumberOfParallelSubtasks() {
			return 1;
		}

		public int getIndexOfThisSubtask() {
			return 0;
		}

		public IntCounter getIntCounter(String name) {
			// computeIfAbsent creates the counter on the first lookup and returns the same one
			// afterwards, so counts carry over between lookups.
			return (IntCounter) accumulators.computeIfAbsent(name, n -> new IntCounter());
		}

		public LongCounter getLongCounter(String name) {
			return (LongCounter) accumulators.computeIfAbsent(name, n -> new LongCounter());
		}

		public DoubleCounter getDoubleCounter(String name) {
			return (DoubleCounter) accumulators.computeIfAbsent(name, n -> new DoubleCounter());
		}

		public Histogram getHistogram(String name) {
			return (Histogram) accumulators.computeIfAbsent(name, n -> new Histogram());
		}
	}

	public static void run(String[] args) throws Exception {
		// "nokey" gives the schema a null primary key; any other value becomes its single key
		// column.
		String key = args.length > 0 ? args[0] : "id";
		String[] names = {"id", "name", "score"};
		DataType[] types = {new TypeInfoWrappedDataType(Types.LONG), new TypeInfoWrappedDataType(Types.STRING),
			new TypeInfoWrappedDataType(Types.DOUBLE)};
		Schema schema = new Schema(names, types, "nokey".equals(key) ? null : new String[]{key});
		// These two instances are shared by every builder below that takes them.
		UpperCaseName converter = new UpperCaseName();
		LineCollector collector = new LineCollector();

		// Each build sits in a lambda, so show catches whatever construction throws and the next
		// connector still runs.
		show("source", "TT", () -> Connectors.createSource(ConnectorType.Source.TT, schema)
			.construct("orders", "id1", "key1").optionalEncoding("UTF-8").optionalSourceCollector(collector).build());
		show("source", "SLS", () -> Connectors.createSource(ConnectorType.Source.SLS, schema)
			.construct("sls.example", "proj", "store", "id1", "key1").optionalConsumerGroup("g1").optionalSourceCollector(collector).build());
		show("source", "DATAHUB", () -> Connectors.createSource(ConnectorType.Source.DATAHUB, schema)
			.construct("dh.example", "proj", "orders", "id1", "key1").optionalBatchReadSize(100).optionalSourceCollector(collector).build());
		show("source", "METAQ", () -> Connectors.createSource(ConnectorType.Source.METAQ, schema)
			.construct("orders", "cg1").optionalTag("t1").optionalSourceCollector(collector).build());
		show("source", "NOTIFY", () -> Connectors.createSource(ConnectorType.Source.NOTIFY, schema)
			.construct("orders", "gid1").optionalTpCorePoolSize(2).optionalSourceCollector(collector).build());
		show("source", "SWIFT", () -> Connectors.createSource(ConnectorType.Source.SWIFT, schema)
			.construct("orders", "zk.example:2181").optionalSourceCollector(collector).build());
		show("source", "HBASESCAN", () -> Connectors.createSource(ConnectorType.Source.HBASESCAN, schema)
			.construct("orders", "zk.example:2181", "f1:name").build());
		show("source", "HDFS", () -> Connectors.createSource(ConnectorType.Source.HDFS, schema)
			.construct("/data/in").optionalLineDelimiter("\\n").optionalSourceCollector(collector).build());
		// CUSTOM and GENERIC take a class name or connector name and free-form properties through
		// setProperty.
		show("source", "CUSTOM", () -> Connectors.createSource(ConnectorType.Source.CUSTOM, schema)
			.construct("my.OrdersSourceFactory").setProperty("rate", "10").build());
		show("source", "ODPS", () -> Connectors.createSource(ConnectorType.Source.ODPS, schema)
			.construct("proj", "orders", "odps.example", "id1", "key1").build());
		show("source", "GENERIC", () -> Connectors.createSource(ConnectorType.Source.GENERIC, schema)
			.construct("kafka").setProperty("topic", "orders").build());
		show("source", "BLINKSTORE", () -> Connectors.createSource(ConnectorType.Source.BLINKSTORE, schema)
			.construct("store", "orders", "zk.example:2181", "/latch", "/leader", "c1").build());

		show("sink", "TT", () -> Connectors.createSink(ConnectorType.Sink.TT, schema)
			.construct("orders", "key1").optionalBatchSize(100).optionalConverter(converter).build());
		show("sink", "SWIFT", () -> Connectors.createSink(ConnectorType.Sink.SWIFT, schema)
			.construct("orders", "zk.example:2181").optionalUnsafe(true).build());
		show("sink", "DATAHUB", () -> Connectors.createSink(ConnectorType.Sink.DATAHUB, schema)
			.construct("dh.example", "proj", "orders", "id1", "key1").optionalConverter(converter).build());
		show("sink", "RDS", () -> Connectors.createSink(ConnectorType.Sink.RDS, schema)
			.construct("jdbc:mysql://rds.example/db", "orders", "user", "pw").optionalFlushIntervalMS(1000).build());
		show("sink", "TDDL", () -> Connectors.createSink(ConnectorType.Sink.TDDL, schema)
			.construct("app", "orders", "ak1", "sk1").build());
		// Here construct gets null for its first two arguments; the ALIHBASE dimension source
		// below gets empty strings.
		show("sink", "ALIHBASE", () -> Connectors.createSink(ConnectorType.Sink.ALIHBASE, schema)
			.construct(null, null, "zk.example:2181", "/hbase", "orders", "f1").optionalBatchSize(50).build());
		show("sink", "OTS", () -> Connectors.createSink(ConnectorType.Sink.OTS, schema)
			.construct("inst", "orders", "ots.example", "id1", "key1").optionalIgnoreDelete(true).build());
		show("sink", "HDFS", () -> Connectors.createSink(ConnectorType.Sink.HDFS, schema)
			.construct("/data/out").optionalCharset("UTF-8").build());
		// This sink's columns and key come from hbaseSchema, not from the shared schema.
		show("sink", "HBASE", () -> Connectors.createSink(ConnectorType.Sink.HBASE, hbaseSchema())
			.construct("orders", "zk.example:2181").build());
		show("sink", "METAQ", () -> Connectors.createSink(ConnectorType.Sink.METAQ, schema)
			.construct("orders", "pg1").optionalTag("t1").build());
		// PRINT gets no schema up front; configure gives it the names and types after build, and
		// configure's result is what show inspects.
		show("sink", "PRINT", () -> Connectors.createSink(ConnectorType.Sink.PRINT)
			.construct().optionalIgnoreWrite(false).build().configure(names, types));
		show("sink", "CUSTOM", () -> Connectors.createSink(ConnectorType.Sink.CUSTOM, schema)
			.construct("my.OrdersSinkFactory").build());
		show("sink", "ODPS", () -> Connectors.createSink(ConnectorType.Sink.ODPS, schema)
			.construct("proj", "orders", "odps.example", "id1", "key1").build());
		show("sink", "BLINKSTORE", () -> Connectors.createSink(ConnectorType.Sink.BLINKSTORE, schema)
			.construct("store", "orders", "zk.example:2181").build());
		show("sink", "GENERIC", () -> Connectors.createSink(ConnectorType.Sink.GENERIC, schema)
			.construct("kafka").setProperty("topic", "orders").build());

		// Dimension sources are built with the same schema, so with "nokey" they run without a
		// primary key.
		show("dim", "ALIHBASE", () -> Connectors.createDimSource(ConnectorType.DimSource.ALIHBASE, schema)
			.construct("", "", "zk.example:2181", "/hbase", "orders", "f1").build());
		show("dim", "RDS", () -> Connectors.createDimSource(ConnectorType.DimSource.RDS, schema)
			.construct("jdbc:mysql://rds.example/db", "orders", "user", "pw").optionalCacheSize(1000).build());
		show("dim", "OTS", () -> Connectors.createDimSource(ConnectorType.DimSource.OTS, schema)
			.construct("inst", "orders", "ots.example", "id1", "key1").build());
		show("dim", "TDDL", () -> Connectors.createDimSource(ConnectorType.DimSource.TDDL, schema)
			.construct("app", "orders", null, null).build());
		show("dim", "GENERIC", () -> Connectors.createDimSource(ConnectorType.DimSource.GENERIC, schema)
			.construct("redis").setProperty("host", "redis.example").build());

		// the engine opens the sink's converter with the context of the function that writes
		RowConverter<Row, Row> tt = (RowConverter<Row, Row>) ((ConnectorSink<?>) Connectors.createSink(ConnectorType.Sink.TT, schema)
			.construct("orders", "key1").optionalConverter(converter).build()).getSinkBuilder().getConverter();
		// A new context whose accumulator map holds the rows counter once the converter is opened.
		LocalFunctionContext context = new LocalFunctionContext();
		// RuntimeContextWrapper adapts the FunctionContext to the RuntimeContext that
		// RowConverter.open takes.
		tt.open(new RuntimeContextWrapper(context));
		// The local value is read from the context's own map, where open registered the counter.
		System.out.println("converted " + tt.convert(Row.of(1L, "ann", 2.5), new Row(3)) + ", rows counted "
			+ context.getLongCounter("rows").getLocalValue());
		tt.close();
	}

	/** Schema of the HBase sink, from an HBase table's columns and row key. */
	private static Schema hbaseSchema() {
		// Row key id (LONG), plus name in f1:n and score in f2:s.
		HBaseTable table = new HBaseTable("orders", "id", Types.LONG)
			.addColumn("f1", "n", "name", Types.STRING)
			.addColumn("f2", "s", "score", Types.DOUBLE);
		List<String> names = new ArrayList<>();
		List<DataType> types = new ArrayList<>();
		// columns() sets the schema's order. names.size() - 1 is the index of the column just
		// added, so the lookup by index is printed beside the lookup by name.
		for (SQLColumn column : table.columns()) {
			names.add(column.columnName);
			types.add(new TypeInfoWrappedDataType(column.type));
			// The key column is printed as the row key and skips both qualifier lookups.
			if (column.columnName.equals(table.getKeyName())) {
				System.out.println("hbase orders: " + column.columnName + " -> row key");
			} else {
				HBaseTable.HBaseQualifier q = table.getQualifierBySqlColumnName(column.columnName);
				System.out.println("hbase orders: " + column.columnName + " -> " + q.family + ":" + q.qualifier
					+ " (column " + (names.size() - 1) + " -> " + table.getQualifierBySqlColumnIndex(names.size() - 1).qualifier + ")");
			}
		}
		// primaryKey() gives this schema its key, in place of the run's argument.
		return new Schema(names.toArray(new String[0]), types.toArray(new DataType[0]), table.primaryKey());
	}

	private static void show(String role, String name, Callable<Object> build) {
		Object built;
		try {
			built = build.call();
		} catch (Exception e) {
			// Walks to the deepest cause, so the line shows the outer message and the root one;
			// with no cause, both are e's own message.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			// %-6s and %-10s pad role and name, so the columns line up, e.g. "dim" plus three
			// spaces, then "RDS" plus seven spaces.
			System.out.println(String.format("%-6s %-10s ERROR %s: %s", role, name, e.getMessage(), cause.getMessage()));
			return;
		}
		if (built instanceof ConnectorSource) {
			ConnectorSource<?> source = (ConnectorSource<?>) built;
			System.out.println(String.format("%-6s %-10s type=%s %s %s %s pk=%s collector=%s", role, name,
				source.getSourceBuilder().getType(), source.explainSource(), source.getReturnType(),
				source.getSourceBuilder().getProperties(), Arrays.toString(source.getSourceBuilder().getPrimaryKeys()),
				simpleName(source.getSourceBuilder().getSourceCollector())));
		} else if (built instanceof ConnectorSink) {
			ConnectorSink<?> sink = (ConnectorSink<?>) built;
			System.out.println(String.format("%-6s %-10s type=%s %s %s pk=%s converter=%s", role, name,
				sink.getSinkBuilder().getType(), sink.getOutputType(), sink.getSinkBuilder().getProperties(),
				Arrays.toString(sink.getSinkBuilder().getPrimaryKeys()), simpleName(sink.getSinkBuilder().getConverter())));
		} else {
			// Anything that is neither source nor sink is cast here; a build result of any other
			// type fails with ClassCastException.
			ConnectorDimSource<?> dim = (ConnectorDimSource<?>) built;
			System.out.println(String.format("%-6s %-10s type=%s %s %s %s pk=%s", role, name,
				dim.getDimSourceBuilder().getType(), dim.explainSource(), dim.getReturnType(),
				dim.getDimSourceBuilder().getProperties(), Arrays.toString(dim.getDimSourceBuilder().getPrimaryKeys())));
		}
	}

	private static String simpleName(Object o) {
		// Prints "-" for a missing hook, else the simple class name, e.g. UpperCaseName.
		return o == null ? "-" : o.getClass().getSimpleName();
	}
}
