/*
 * Checks that each connector type declared in ConnectorType can be created with a schema,
 * constructed, built, and then exposes the expected type name, properties, primary key, row type
 * and optional hooks. The construct method and the optional hook setters are found by reflection,
 * because their signatures differ between builders. The CONNECTORS table supplies the expected
 * type and property keys for each entry. Other tests cover how the SWIFT sink stores a router
 * object and how creation failures are wrapped with the connector name.
 */
package com.alibaba.blink.streaming.connectors.api;

import com.alibaba.blink.streaming.connectors.common.bpt.HexStringEncoder;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.router.PhysicalTableNameRouter;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.table.sqlgen.ConnectorDimSource;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ConnectorsTest {
	/**
	 * The shared schema has an INT id, which is the primary key, and a STRING name. Each built
	 * connector is expected to report exactly these fields as its row type and id as its key.
	 */
	private static final String[] NAMES = {"id", "name"};
	private static final DataType[] TYPES = {new TypeInfoWrappedDataType(Types.INT), new TypeInfoWrappedDataType(Types.STRING)};
	private static final Schema SCHEMA = new Schema(NAMES, TYPES, new String[]{"id"});

	/**
	 * Role.ENTRY, connector type, then the keys construct stores its arguments under, in order;
	 * construct gets "v0", "v1", ... (GENERIC's only argument is the type).
	 */
	private static final String[][] CONNECTORS = {
		{"Source.TT", "tt", "topic", "accessId", "accessKey"},
		{"Source.SLS", "sls", "endPoint", "project", "logStore", "accessId", "accessKey"},
		{"Source.DATAHUB", "datahub", "endPoint", "project", "topic", "accessId", "accessKey"},
		{"Source.METAQ", "metaq", "topic", "consumerGroup"},
		{"Source.NOTIFY", "notify", "topic", "groupId"},
		{"Source.SWIFT", "swift", "topic", "swiftZk"},
		{"Source.HBASESCAN", "hbasescan", "tableName", "zkQuorum", "scan"},
		{"Source.HDFS", "hdfs", "inputPath"},
		{"Source.CUSTOM", "custom", "class"},
		{"Source.ODPS", "odps", "project", "tableName", "endPoint", "accessId", "accessKey"},
		{"Source.GENERIC", "v0"},
		{"Source.BLINKSTORE", "blinkstore", "storeName", "tableName", "zkHosts", "haZKLatch", "haZKLeaderPath", "haZKClusterId"},
		{"Sink.TT", "tt", "topic", "accessKey"},
		{"Sink.SWIFT", "swift", "topic", "swiftZk"},
		{"Sink.DATAHUB", "datahub", "endPoint", "project", "topic", "accessId", "accessKey"},
		{"Sink.RDS", "rds", "url", "tableName", "userName", "password"},
		{"Sink.TDDL", "tddl", "appName", "tableName", "ak", "sk"},
		{"Sink.ALIHBASE", "alihbase", "diamondKey", "diamondGroup", "zkQuorum", "zkNodeParent", "tableName", "columnFamily"},
		{"Sink.OTS", "ots", "instanceName", "tableName", "endPoint", "accessId", "accessKey"},
		{"Sink.HDFS", "hdfs", "outputPath"},
		{"Sink.HBASE", "hbase", "tableName", "zkQuorum"},
		{"Sink.METAQ", "metaq", "topic", "producerGroup"},
		{"Sink.PRINT", "print"},
		{"Sink.CUSTOM", "custom", "class"},
		{"Sink.ODPS", "odps", "project", "tableName", "endPoint", "accessId", "accessKey"},
		{"Sink.BLINKSTORE", "blinkstore", "storeName", "tableName", "zkHosts"},
		{"Sink.GENERIC", "v0"},
		{"DimSource.ALIHBASE", "alihbase", "diamondKey", "diamondGroup", "zkQuorum", "zkNodeParent", "tableName", "columnFamily"},
		{"DimSource.RDS", "rds", "url", "tableName", "userName", "password"},
		{"DimSource.OTS", "ots", "instanceName", "tableName", "endPoint", "accessId", "accessKey"},
		{"DimSource.TDDL", "tddl", "appName", "tableName", "accessKey", "secretKey"},
		{"DimSource.GENERIC", "v0"},
	};

	/**
	 * A converter that returns its input unchanged; only its identity matters, compared later with
	 * what the sink builder stores.
	 */
	static class Converter implements RowConverter<Object, Object> {
		@Override
		public void open(RuntimeContext context) {
		}

		@Override
		public Object convert(Object row, Object reuse) {
			return row;
		}

		@Override
		public void close() {
		}
	}

	/**
	 * Walks the public fields of Source, Sink and DimSource and looks each up in CONNECTORS by
	 * role and field name. A field missing from the table fails the test. The final count equal to
	 * the table length shows that the table has no row for a type that no longer exists.
	 */
	@Test
	public void buildsEveryConnectorType() throws Exception {
		Map<String, String[]> table = new HashMap<>();
		for (String[] row : CONNECTORS) {
			table.put(row[0], row);
		}
		int count = 0;
		for (Class<?> role : new Class<?>[]{ConnectorType.Source.class, ConnectorType.Sink.class, ConnectorType.DimSource.class}) {
			for (Field field : role.getFields()) {
				// Entries read like Source.TT: the role's simple name, a dot, then the field name.
				String entry = role.getSimpleName() + "." + field.getName();
				String[] row = table.get(entry);
				assertNotNull(entry, row);
				// The fields are static, so get(null) reads them.
				check(role, (ConnectorType.ConnectorTypeWrapper) field.get(null), row);
				count++;
			}
		}
		assertEquals(CONNECTORS.length, count);

		// PRINT without a schema takes its fields from configure()
		Object print = Connectors.createSink(ConnectorType.Sink.PRINT).construct().build().configure(NAMES, TYPES);
		// Without a schema, the print sink's output type comes from the names and types given to
		// configure. It must equal the row type built from those same arrays.
		assertEquals(DataTypes.createRowTypeV2(TYPES, NAMES), ((ConnectorSink) print).getOutputType());
	}

	/**
	 * Picks the create method by role and calls construct with placeholder strings. It then sets
	 * whichever optional converter or source collector the builder offers, builds, and compares
	 * the result with the table row.
	 */
	private static void check(Class<?> role, ConnectorType.ConnectorTypeWrapper wrapper, String[] row) throws Exception {
		Object constructor = role == ConnectorType.Source.class ? Connectors.createSource(wrapper, SCHEMA)
			: role == ConnectorType.Sink.class ? Connectors.createSink(wrapper, SCHEMA) : Connectors.createDimSource(wrapper, SCHEMA);
		Method construct = method(constructor, "construct");
		// The argument count comes from the construct method found, so the table does not need to
		// list it. Argument i is expected under key row[i + 2]. For Source.METAQ, construct("v0",
		// "v1") should give topic=v0 and consumerGroup=v1. A GENERIC row has only two entries, so
		// no properties are expected, and its v0 is compared with the type in row[1].
		Object[] args = new Object[construct.getParameterCount()];
		Map<String, Object> expected = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			args[i] = "v" + i;
			if (i + 2 < row.length) {
				expected.put(row[i + 2], args[i]);
			}
		}
		Object builder = construct.invoke(constructor, args);
		RowConverter converter = new Converter();
		// The interface declares no methods, so an empty anonymous instance is enough; only its
		// identity is checked.
		SourceCollector collector = new SourceCollector() {
		};
		// Not every builder has these setters. A null lookup skips the call, and the later
		// identity checks then expect null.
		Method optionalConverter = method(builder, "optionalConverter");
		if (optionalConverter != null) {
			optionalConverter.invoke(builder, converter);
		}
		Method optionalSourceCollector = method(builder, "optionalSourceCollector");
		if (optionalSourceCollector != null) {
			optionalSourceCollector.invoke(builder, collector);
		}
		Object built = method(builder, "build").invoke(builder);
		DataType rowType = DataTypes.createRowTypeV2(TYPES, NAMES);
		String entry = row[0];
		// The interface the built object implements gives its role; anything that is neither a
		// source nor a sink is cast to a dimension source.
		if (built instanceof ConnectorSource) {
			ConnectorSource<?> source = (ConnectorSource<?>) built;
			assertEquals(entry, rowType, source.getReturnType());
			// The built object must hold the very builder it came from, and the remaining checks
			// all read through that builder.
			assertSame(builder, source.getSourceBuilder());
			assertEquals(entry, row[1], source.getSourceBuilder().getType());
			assertEquals(entry, expected, source.getSourceBuilder().getProperties());
			assertArrayEquals(new String[]{"id"}, source.getSourceBuilder().getPrimaryKeys());
			assertSame(entry, optionalSourceCollector != null ? collector : null, source.getSourceBuilder().getSourceCollector());
			// A freshly built source is expected to carry no table statistics.
			assertNull(source.getTableStats());
		} else if (built instanceof ConnectorSink) {
			ConnectorSink<?> sink = (ConnectorSink<?>) built;
			assertEquals(entry, rowType, sink.getOutputType());
			assertSame(builder, sink.getSinkBuilder());
			assertEquals(entry, row[1], sink.getSinkBuilder().getType());
			assertEquals(entry, expected, sink.getSinkBuilder().getProperties());
			assertArrayEquals(new String[]{"id"}, sink.getSinkBuilder().getPrimaryKeys());
			assertSame(entry, optionalConverter != null ? converter : null, sink.getSinkBuilder().getConverter());
		} else {
			ConnectorDimSource<?> dim = (ConnectorDimSource<?>) built;
			assertEquals(entry, rowType, dim.getReturnType());
			assertSame(builder, dim.getDimSourceBuilder());
			assertEquals(entry, row[1], dim.getDimSourceBuilder().getType());
			assertEquals(entry, expected, dim.getDimSourceBuilder().getProperties());
			assertArrayEquals(new String[]{"id"}, dim.getDimSourceBuilder().getPrimaryKeys());
		}
	}

	/**
	 * Returns the first public method with that name, including inherited ones, or null if there
	 * is none. Overloads are not told apart, so the order that getMethods returns decides which
	 * one is picked.
	 */
	private static Method method(Object o, String name) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * An empty serializable router, enough to check that it survives the encoding round trip.
	 */
	static class Router implements PhysicalTableNameRouter {
	}

	/**
	 * setProperty turns the router into a string. Decoding that string from hex and then from
	 * URL-safe Base64 must give Java serialization bytes that read back into a Router.
	 */
	@Test
	public void swiftSinkStoresRouterAsHexOfItsSerializedForm() throws Exception {
		Object hex = Connectors.createSink(ConnectorType.Sink.SWIFT, SCHEMA).construct("t", "zk")
			.setProperty("router", new Router()).getProperties().get("router");
		byte[] serialized = Base64.getUrlDecoder().decode(HexStringEncoder.decode((String) hex));
		assertTrue(new ObjectInputStream(new ByteArrayInputStream(serialized)).readObject() instanceof Router);
	}

	/**
	 * Each failure must be a RuntimeException whose message names the role and the connector, with
	 * the deepest cause holding the underlying reason. The cases are a missing primary key for
	 * dimension sources, a timestamp field for the HDFS sink, and no Schema constructor for a
	 * wrapper around Object.
	 */
	@Test
	public void reportsCreationErrorsWithTheConnectorName() {
		// Both dimension sources reject a schema whose primary key is null.
		Schema noKey = new Schema(NAMES, TYPES, null);
		assertFailure(() -> Connectors.createDimSource(ConnectorType.DimSource.ALIHBASE, noKey),
			"Failed to create the dimension source of connector ALIHBASE", ConnectorErrors.INST.dimSourceWithoutPKError());
		assertFailure(() -> Connectors.createDimSource(ConnectorType.DimSource.RDS, noKey),
			"Failed to create the dimension source of connector RDS", "DimSource must have primary key");
		// The HDFS sink with a SQL_TIMESTAMP field already fails in createSink, before construct
		// is ever called.
		Schema timestamps = new Schema(new String[]{"ts"}, new DataType[]{new TypeInfoWrappedDataType(Types.SQL_TIMESTAMP)}, null);
		assertFailure(() -> Connectors.createSink(ConnectorType.Sink.HDFS, timestamps),
			"Failed to create the sink of connector HDFS", "unsupported type: Timestamp");
		// a class without a public (Schema) constructor
		ConnectorType.ConnectorTypeWrapper<Class<Object>> noConstructor = new ConnectorType.ConnectorTypeWrapper<>(Object.class, "NONE");
		// Object has no constructor that takes a Schema, so the reflective lookup fails with that
		// signature as its message. The wrapper's name NONE then appears in the outer message.
		assertFailure(() -> Connectors.createSource(noConstructor, SCHEMA),
			"Failed to create the source of connector NONE", "java.lang.Object.<init>(com.alibaba.blink.streaming.connectors.api.Schema)");
	}

	/**
	 * fail throws AssertionError, which is an Error, so the RuntimeException catch does not
	 * swallow it. The caught exception must have at least one cause, because the loop starts from
	 * getCause and walks down to the deepest one.
	 */
	private static void assertFailure(Runnable create, String message, String causeMessage) {
		try {
			create.run();
			fail(message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
			Throwable cause = e.getCause();
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals(causeMessage, cause.getMessage());
		}
	}
}
