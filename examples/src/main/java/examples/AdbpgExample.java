/*
 * run drives three joins through join. Each join gives a new fetcher a runtime context and a
 * metric group, opens it, feeds it one-field key rows through flatMap and closes it, then prints
 * the meters it registered. createTables rebuilds the tables on every run, so each run starts from
 * the same four dim rows and one DimCase row. The first two fetchers share one CacheStrategy; the
 * third uses none.
 */
package examples;

import com.alibaba.blink.customersink.AdbpgRowFetcher;
import com.alibaba.blink.table.cache.CacheStrategy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.common.functions.util.ListCollector;
import org.apache.flink.api.common.functions.util.RuntimeUDFContext;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.Meter;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;

/**
 * ADB-PG dimension join on PostgreSQL: creates database adb and the dimension tables, then runs
 * key rows through AdbpgRowFetchers opened as the engine opens them and prints the joined rows
 * (internal values: decimal, date as days, time as ms of the day, timestamp as ms). Optional
 * argument: the dimension table the first two fetchers join (default dim).
 */
public class AdbpgExample {

	/**
	 * Defaults to localhost:5432; -Dadbpg.host and -Dadbpg.port override it. A database name is
	 * appended.
	 */
	static final String SERVER = "jdbc:postgresql://" + System.getProperty("adbpg.host", "localhost") + ":"
			+ System.getProperty("adbpg.port", "5432") + "/";

	/**
	 * Field order must follow the columns of dim; index 6 is grp, the key of the second fetcher.
	 */
	static final BaseRowTypeInfo DIM = new BaseRowTypeInfo(
			new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
					BasicTypeInfo.BIG_DEC_TYPE_INFO, SqlTimeTypeInfo.DATE, SqlTimeTypeInfo.TIME,
					SqlTimeTypeInfo.TIMESTAMP, BasicTypeInfo.INT_TYPE_INFO},
			new String[] {"id", "name", "price", "d", "t", "ts", "grp"});

	public static void run(String[] args) throws Exception {
		String table = args.length > 0 ? args[0] : "dim";
		createTables();
		// Up to 1000 keys, each kept 600000 ms (ten minutes) after it is written; keys that
		// matched nothing are cached as well.
		CacheStrategy cache = CacheStrategy.lru(1000, 600000, true);

		System.out.println("== unique index on id, misses cached; SELECT ... FROM public." + table + " WHERE id = ?");
		// Keys 1, 2, 9, 1: dim has no row with id 9, and key 1 is asked for twice.
		join(new AdbpgRowFetcher("dim_by_id", IndexKey.of(true, 0), cache, DIM, SERVER + "adb", table, "postgres", "",
				0, 3, 5, 100, "public", false), 1, 2, 9, 1);

		System.out.println("== non-unique index on grp, joinMaxRows 2; ... WHERE grp = ? limit 2");
		// grp 10 has three rows in dim (ids 1 to 3), more than the heading's limit of 2; grp 20
		// has one row, 30 has none, and 10 is asked again.
		join(new AdbpgRowFetcher("dim_by_grp", IndexKey.of(false, 6), cache, DIM, SERVER + "adb", table, "postgres", "",
				2, 3, 5, 100, "public", false), 10, 20, 30, 10);

		System.out.println("== case-sensitive names; SELECT \"Id\",\"Name\" FROM \"public\".\"DimCase\" WHERE \"Id\" = ?");
		BaseRowTypeInfo caseType = new BaseRowTypeInfo(
				new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO}, new String[] {"Id", "Name"});
		// DimCase and its columns are created with quoted mixed-case names, which PostgreSQL keeps
		// as written, so only quoted names in the query match them; key 8 has no row.
		join(new AdbpgRowFetcher("dim_case", IndexKey.of(true, 0), CacheStrategy.none(), caseType, SERVER + "adb", "DimCase",
				"postgres", "", 0, 3, 5, 100, "public", true), 7, 8);
	}

	static void createTables() throws SQLException {
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", ""); Statement s = c.createStatement()) {
			// Only SQL state 42P04 is tolerated; any other failure ends the run.
			s.execute("CREATE DATABASE adb");
		} catch (SQLException e) {
			if (!"42P04".equals(e.getSQLState())) {
				throw e;
			}
		}
		try (Connection c = DriverManager.getConnection(SERVER + "adb", "postgres", ""); Statement s = c.createStatement()) {
			// Dropping first gives every run the same rows. Both drops go in one execute string.
			s.execute("DROP TABLE IF EXISTS dim; DROP TABLE IF EXISTS \"DimCase\"");
			s.execute("CREATE TABLE dim (id int PRIMARY KEY, name varchar(20), price numeric(10,2), d date, t time,"
					+ " ts timestamp, grp int)");
			// ids 1 to 3 share grp 10 and id 4 has grp 20; row 2's timestamp carries half a
			// second, so its millisecond value ends in 500.
			s.execute("INSERT INTO dim VALUES (1, 'a', 1.50, '2020-01-01', '12:30:00', '2020-01-01 00:00:00', 10),"
					+ " (2, 'b', 2.25, '2020-02-29', '08:00:00', '2020-02-29 08:00:00.5', 10),"
					+ " (3, 'c', 3.00, '2021-06-15', '23:59:59', '2021-06-15 23:59:59', 10),"
					+ " (4, 'd', 4.75, '1999-12-31', '00:00:01', '1999-12-31 23:00:00', 20)");
			s.execute("CREATE TABLE \"DimCase\" (\"Id\" int, \"Name\" varchar(20))");
			s.execute("INSERT INTO \"DimCase\" VALUES (7, 'Seven')");
		}
	}

	/** Opens the fetcher with a runtime context, joins each key and closes it, as the engine does. */
	static void join(AdbpgRowFetcher fetcher, int... keys) throws Exception {
		Meters metrics = new Meters();
		// The TaskInfo makes this subtask 0 of 1; Meters is the metric group, so the fetcher's
		// meters can be printed after close.
		fetcher.setRuntimeContext(new RuntimeUDFContext(new TaskInfo("adbpg-join", 1, 0, 1, 0),
				AdbpgExample.class.getClassLoader(), new ExecutionConfig(), new HashMap<>(), new HashMap<>(), metrics));
		fetcher.open(new Configuration());
		try {
			for (int key : keys) {
				// The key is always field 0 of the input row, even when the fetcher's IndexKey
				// names column 6 of the dimension table.
				GenericRow row = new GenericRow(1);
				row.update(0, key);
				List<BaseRow> out = new ArrayList<>();
				// A new list for each key makes each printed list that key's result alone.
				fetcher.flatMap(row, new ListCollector<>(out));
				System.out.println("key " + key + " -> " + out);
			}
		} finally {
			// The fetcher is closed even when a lookup throws.
			fetcher.close();
		}
		StringBuilder counts = new StringBuilder("metrics:");
		// Meters print in the order the fetcher registered them, which the LinkedHashMap keeps.
		metrics.meters.forEach((name, meter) -> counts.append(' ').append(name).append('=').append(meter.getCount()));
		System.out.println(counts);
	}

	/** The metric group handed to the function; keeps its meters for printing. */
	static class Meters extends UnregisteredMetricsGroup {
		final Map<String, Meter> meters = new LinkedHashMap<>();

		@Override
		public <M extends Meter> M meter(String name, M meter) {
			// Returns the very meter it was given, so the object the fetcher marks is the one
			// printed later; every other metric kind goes to the unregistered group.
			meters.put(name, meter);
			return meter;
		}
	}
}
