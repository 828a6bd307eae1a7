/*
 * Runs AdbpgRowFetcher against a PostgreSQL database adb, set up once per class with a
 * seven-column dimension table t_dim and a mixed-case table T_Dim2. open() builds a fetcher, gives
 * it a runtime context and opens it. lookup() feeds one key through flatMap and renders the joined
 * rows as strings. The tests cover type conversion and NULLs, unique versus non-unique indexes
 * with joinMaxRows, caching of hits and misses, case-sensitive names and a failed open. Each test
 * closes its fetchers in finally, and tests that change t_dim restore it.
 */
package com.alibaba.blink.customersink;

import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.table.cache.CacheStrategy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.common.functions.util.ListCollector;
import org.apache.flink.api.common.functions.util.RuntimeUDFContext;
import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.BinaryString;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AdbpgRowFetcher against PostgreSQL (database adb), opened and driven as the engine does.
 */
public class AdbpgRowFetcherTest {

	/**
	 * Server URL ending in a slash, with the database appended; host and port come from system
	 * properties.
	 */
	private static final String SERVER = "jdbc:postgresql://" + System.getProperty("adbpg.host", "localhost") + ":"
		+ System.getProperty("adbpg.port", "5432") + "/";
	private static final String URL = SERVER + "adb";

	/**
	 * Row type of t_dim in column order; grp, at index 6, is the non-key column the index tests
	 * look up.
	 */
	private static final BaseRowTypeInfo DIM = new BaseRowTypeInfo(
		new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
			BasicTypeInfo.BIG_DEC_TYPE_INFO, SqlTimeTypeInfo.DATE, SqlTimeTypeInfo.TIME,
			SqlTimeTypeInfo.TIMESTAMP, BasicTypeInfo.INT_TYPE_INFO},
		new String[] {"id", "name", "price", "d", "t", "ts", "grp"});

	@BeforeClass
	public static void createTables() throws SQLException {
		try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
			Statement s = c.createStatement()) {
			s.execute("CREATE DATABASE adb");
		} catch (SQLException e) {
			// 42P04 is PostgreSQL's SQLSTATE for a database that already exists; only that error
			// is ignored.
			if (!"42P04".equals(e.getSQLState())) {
				throw e;
			}
		}
		// Tables are dropped and recreated so each run starts from the same rows: ids 1 and 2
		// share grp 10, and id 6 is NULL in every column except id and name.
		sql("DROP TABLE IF EXISTS t_dim; DROP TABLE IF EXISTS \"T_Dim2\"",
			"CREATE TABLE t_dim (id int, name varchar(10), price numeric(10,2), d date, t time, ts timestamp, grp int)",
			"INSERT INTO t_dim VALUES (1, 'a', 1.50, '2020-01-01', '12:30:00', '2020-01-01 00:00:00', 10),"
				+ " (2, 'b', 2.25, '2020-02-29', '08:00:00', '2020-02-29 08:00:00', 10), (6, 'f', NULL, NULL, NULL, NULL, NULL)",
			"CREATE TABLE \"T_Dim2\" (\"Id\" int, \"Name\" varchar(10))",
			"INSERT INTO \"T_Dim2\" VALUES (7, 'x')");
	}

	private static void sql(String... statements) throws SQLException {
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement s = c.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	private static AdbpgRowFetcher open(String name, IndexKey index, CacheStrategy cache, BaseRowTypeInfo type,
		String url, String table, int joinMaxRows, boolean caseSensitive) throws Exception {
		// Connects as postgres with an empty password, in schema public.
		AdbpgRowFetcher fetcher = new AdbpgRowFetcher(name, index, cache, type, url, table, "postgres", "",
			joinMaxRows, 2, 2, 10, "public", caseSensitive);
		// The runtime context is set before open, with a one-subtask TaskInfo and an unregistered
		// metrics group.
		fetcher.setRuntimeContext(new RuntimeUDFContext(new TaskInfo(name, 1, 0, 1, 0),
			AdbpgRowFetcherTest.class.getClassLoader(), new ExecutionConfig(), new HashMap<>(), new HashMap<>(),
			new UnregisteredMetricsGroup()));
		fetcher.open(new Configuration());
		return fetcher;
	}

	private static List<String> lookup(AdbpgRowFetcher fetcher, Object key) throws Exception {
		// The key row has one field at position 0, whatever column the index names.
		GenericRow row = new GenericRow(1);
		row.update(0, key);
		List<BaseRow> out = new ArrayList<>();
		fetcher.flatMap(row, new ListCollector<>(out));
		List<String> rows = new ArrayList<>();
		for (BaseRow r : out) {
			rows.add(r.toString());
		}
		return rows;
	}

	@Test
	public void joinsDimensionRowsAsInternalValues() throws Exception {
		AdbpgRowFetcher fetcher = open("job", IndexKey.of(true, 0), CacheStrategy.lru(100, 60000, false), DIM,
			URL, "t_dim", 0, false);
		try {
			List<BaseRow> out = new ArrayList<>();
			GenericRow key = new GenericRow(1);
			key.update(0, 1);
			fetcher.flatMap(key, new ListCollector<>(out));
			assertEquals(1, out.size());
			// Strings come back in the internal BinaryString form.
			assertEquals(BinaryString.fromString("a"), out.get(0).getGeneric(1, null));
			// decimal, date as days, time as ms of the day, timestamp as ms, on the wall clock
			assertEquals("(1,a,1.50,18262,45000000,1577836800000,10)", out.get(0).toString());
			// A key with no row yields an empty list.
			assertEquals(new ArrayList<>(), lookup(fetcher, 5));
			// NULL columns join as null, also the int column grp
			assertEquals("[(6,f,null,null,null,null,null)]", lookup(fetcher, 6).toString());
		} finally {
			fetcher.close();
		}
	}

	@Test
	public void uniqueIndexYieldsOneRowNonUniqueAllUpToJoinMaxRows() throws Exception {
		CacheStrategy none = CacheStrategy.none();
		for (int joinMaxRows : new int[] {0, 1}) {
			// Both fetchers index column 6 (grp), and key 10 matches ids 1 and 2.
			AdbpgRowFetcher unique = open("u" + joinMaxRows, IndexKey.of(true, 6), none, DIM, URL, "t_dim", joinMaxRows, false);
			AdbpgRowFetcher many = open("m" + joinMaxRows, IndexKey.of(false, 6), none, DIM, URL, "t_dim", joinMaxRows, false);
			try {
				assertEquals(1, lookup(unique, 10).size());
				// joinMaxRows 0 returns every match, here 2, while 1 caps the result at one row;
				// the unique index returns one row either way.
				assertEquals(joinMaxRows == 0 ? 2 : 1, lookup(many, 10).size());
				// No row has grp 30.
				assertEquals(0, lookup(many, 30).size());
			} finally {
				unique.close();
				many.close();
			}
		}
	}

	@Test
	public void cachesHitsAndCachesMissesOnlyWhenAsked() throws Exception {
		// Removes ids 3 and 4 in case an earlier run left them behind.
		sql("DELETE FROM t_dim WHERE id IN (3, 4)");
		// The last lru argument decides whether misses are cached: true here, false for
		// noCacheEmpty.
		AdbpgRowFetcher cacheEmpty = open("ce", IndexKey.of(true, 0), CacheStrategy.lru(100, 60000, true), DIM, URL, "t_dim", 0, false);
		AdbpgRowFetcher noCacheEmpty = open("nce", IndexKey.of(false, 0), CacheStrategy.lru(100, 60000, false), DIM, URL, "t_dim", 0, false);
		try {
			// Fills both caches: a miss for 3 (cached), a miss for 4 (not cached) and a hit for 1.
			assertEquals(0, lookup(cacheEmpty, 3).size());
			assertEquals(0, lookup(noCacheEmpty, 4).size());
			assertEquals(1, lookup(cacheEmpty, 1).size());
			sql("INSERT INTO t_dim (id, name, grp) VALUES (3, 'c', 30), (4, 'd', 40)", "UPDATE t_dim SET name = 'z' WHERE id = 1");
			// After the insert, 3 stays missing because its miss was cached, 4 is now found, and 1
			// still reads name a from the cache despite the update.
			assertEquals(0, lookup(cacheEmpty, 3).size());
			assertEquals(1, lookup(noCacheEmpty, 4).size());
			assertTrue(lookup(cacheEmpty, 1).get(0).startsWith("(1,a,"));
		} finally {
			cacheEmpty.close();
			noCacheEmpty.close();
			// Restores t_dim for the other tests.
			sql("DELETE FROM t_dim WHERE id IN (3, 4)", "UPDATE t_dim SET name = 'a' WHERE id = 1");
		}
	}

	@Test
	public void caseSensitiveNamesAreQuoted() throws Exception {
		BaseRowTypeInfo type = new BaseRowTypeInfo(
			new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO}, new String[] {"Id", "Name"});
		// The same table name used quoted and unquoted; only the quoted form keeps T_Dim2's case.
		AdbpgRowFetcher quoted = open("cs", IndexKey.of(true, 0), CacheStrategy.none(), type, URL, "T_Dim2", 0, true);
		AdbpgRowFetcher unquoted = open("ci", IndexKey.of(true, 0), CacheStrategy.none(), type, URL, "T_Dim2", 0, false);
		try {
			assertEquals("[(7,x)]", lookup(quoted, 7).toString());
			// public.t_dim2 does not exist: the failing query is logged and the row yields nothing
			assertEquals(0, lookup(unquoted, 7).size());
		} finally {
			quoted.close();
			unquoted.close();
		}
	}

	@Test
	public void unreachableDatabaseFailsOpen() throws Exception {
		// trust authentication accepts any password, so a missing database stands for a refused login
		try {
			open("bad", IndexKey.of(true, 0), CacheStrategy.none(), DIM, SERVER + "no_such_db",
				"t_dim", 0, false);
			fail();
		} catch (RuntimeException e) {
			// The message comes from ConnectorErrors for Adbpg, with the driver's failure as the
			// cause.
			assertEquals(ConnectorErrors.INST.initConnectionPoolError("Adbpg"), e.getMessage());
			assertTrue(e.getCause().getMessage().startsWith("cannot get connection for url: "));
		}
	}
}
