/*
 * Tests JdbcUtils' SQL builders, statement binders and literal formatting, and
 * SQLExceptionSkipPolicy. The database tests use a MariaDB server and the database t5, which
 * connect creates when absent. Each of them drops and recreates its own table, writes through the
 * generated SQL and reads back with plain JDBC, so every value makes a round trip through the
 * server. The other tests need no server: literal formatting from four threads at once, rejection
 * of bad rows and values, and the codes and strategies under which the skip policy rethrows.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import com.alibaba.blink.streaming.connectors.common.exception.BlinkRuntimeException;
import com.alibaba.blink.streaming.connectors.common.source.parse.DirtyDataStrategy;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.types.Row;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JdbcUtilsTest {

	/**
	 * Defaults to localhost:3306; -Dmariadb.host and -Dmariadb.port override it. The trailing
	 * slash lets a database name be appended.
	 */
	static final String SERVER = "jdbc:mariadb://" + System.getProperty("mariadb.host", "localhost") + ":"
			+ System.getProperty("mariadb.port", "3306") + "/";
	static final List<String> KEYS = Collections.singletonList("id");

	/**
	 * A first connection with no database creates t5 and is closed; the second, bound to t5, is
	 * returned and the caller must close it.
	 */
	static Connection connect() throws SQLException {
		try (Connection c = DriverManager.getConnection(SERVER, "root", "")) {
			c.createStatement().execute("CREATE DATABASE IF NOT EXISTS t5");
		}
		return DriverManager.getConnection(SERVER + "t5", "root", "");
	}

	@Test
	public void testStatementsBindEveryTypeOnMariaDb() throws Exception {
		// Eleven columns, one for each type bound here; id is the only column in KEYS.
		RowTypeInfo type = new RowTypeInfo(
				new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
						BasicTypeInfo.BOOLEAN_TYPE_INFO, BasicTypeInfo.SHORT_TYPE_INFO, BasicTypeInfo.LONG_TYPE_INFO,
						BasicTypeInfo.FLOAT_TYPE_INFO, BasicTypeInfo.DOUBLE_TYPE_INFO, BasicTypeInfo.BIG_DEC_TYPE_INFO,
						SqlTimeTypeInfo.TIMESTAMP, SqlTimeTypeInfo.DATE, SqlTimeTypeInfo.TIME},
				new String[] {"id", "s", "b", "sh", "l", "f", "d", "m", "ts", "dt", "tm"});
		// 12.50 keeps scale 2, matching DECIMAL(10,2), so the BigDecimal read back is equal to it
		// (BigDecimal.equals compares scale too).
		Row row = Row.of(1, "x", true, (short) 2, 3L, 1.5f, 2.25d, new BigDecimal("12.50"),
				Timestamp.valueOf("2020-01-02 03:04:05"), Date.valueOf("2020-01-02"), Time.valueOf("03:04:05"));
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS jdbc_utils_test");
			st.execute("CREATE TABLE jdbc_utils_test (id INT PRIMARY KEY, s VARCHAR(16), b BOOLEAN, sh SMALLINT,"
					+ " l BIGINT, f FLOAT, d DOUBLE, m DECIMAL(10,2), ts DATETIME, dt DATE, tm TIME)");
			try (PreparedStatement ps = c.prepareStatement(JdbcUtils.getInsertSql(type, "jdbc_utils_test"))) {
				JdbcUtils.setReplaceStatement(ps, row, type);
				ps.executeUpdate();
				try {
					// Inserting the same id a second time must fail with error code 1062; judge
					// must return true for SKIP and false for SKIP_SILENT with that code.
					ps.executeUpdate();
					fail();
				} catch (SQLException e) {
					RuntimeException wrapped = new RuntimeException(e);
					assertEquals(1062, e.getErrorCode());
					assertTrue(SQLExceptionSkipPolicy.judge(DirtyDataStrategy.SKIP, e.getErrorCode(), wrapped));
					assertFalse(SQLExceptionSkipPolicy.judge(DirtyDataStrategy.SKIP_SILENT, e.getErrorCode(), wrapped));
				}
			}
			// Changes s, so that reading back shows the REPLACE overwrote the existing row with id
			// 1.
			row.setField(1, "replaced");
			try (PreparedStatement ps = c.prepareStatement(JdbcUtils.getReplaceSql(type, "jdbc_utils_test"))) {
				JdbcUtils.setReplaceStatement(ps, row, type);
				ps.executeUpdate();
			}
			// Changes l; the duplicate-key update then rewrites id 1 and, with the next row,
			// inserts id 2.
			row.setField(4, 30L);
			try (PreparedStatement ps = c.prepareStatement(JdbcUtils.getDuplicateUpdateSql(type, KEYS, "jdbc_utils_test"))) {
				JdbcUtils.setUpdateStatement(ps, row, type);
				ps.executeUpdate();
				// Every field but id is null, so setUpdateStatement must bind nulls of each type.
				JdbcUtils.setUpdateStatement(ps, Row.of(2, null, null, null, null, null, null, null, null, null, null), type);
				ps.executeUpdate();
			}
			try (ResultSet rs = st.executeQuery("SELECT * FROM jdbc_utils_test ORDER BY id")) {
				assertTrue(rs.next());
				// Each column of id 1 must equal the row's current field read as the type's Java
				// class, that is, after both the replace and the update.
				for (int i = 0; i < type.getArity(); i++) {
					assertEquals(row.getField(i), rs.getObject(i + 1, type.getTypeAt(i).getTypeClass()));
				}
				assertTrue(rs.next());
				// Column 2 is s, which the all-null row for id 2 left null.
				assertEquals(null, rs.getObject(2));
			}
			try (PreparedStatement ps = c.prepareStatement(JdbcUtils.getDeleteSql(KEYS, "jdbc_utils_test"))) {
				// Deletes by id; exactly one row, id 1, must be removed.
				JdbcUtils.setDeleteStatement(ps, row, type, KEYS);
				assertEquals(1, ps.executeUpdate());
			}
		}
	}

	@Test
	public void testLiteralsRoundTrip() throws Exception {
		RowTypeInfo type = new RowTypeInfo(
				new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
						BasicTypeInfo.BYTE_TYPE_INFO, BasicTypeInfo.BOOLEAN_TYPE_INFO,
						PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO, SqlTimeTypeInfo.TIMESTAMP},
				new String[] {"id", "s", "t", "b", "bytes", "ts"});
		// The string holds a single quote, a backslash and double quotes, so writeFormat must
		// escape all of them for the literal INSERT to parse and read back unchanged.
		Row row = Row.of(7, "it's a\\b \"q\"", (byte) -3, true, "xy".getBytes(), Timestamp.valueOf("2021-06-07 08:09:10"));
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS jdbc_literals_test");
			st.execute("CREATE TABLE jdbc_literals_test (id INT, s VARCHAR(16), t TINYINT, b BOOLEAN, bytes VARBINARY(4), ts DATETIME)");
			// writeFormat gives one SQL literal per field in column order; joined with commas they
			// form the VALUES list.
			st.executeUpdate("INSERT INTO jdbc_literals_test VALUES (" + String.join(",", JdbcUtils.writeFormat(type, row)) + ")");
			try (ResultSet rs = st.executeQuery("SELECT * FROM jdbc_literals_test")) {
				assertTrue(rs.next());
				assertEquals("it's a\\b \"q\"", rs.getString(2));
				assertEquals(-3, rs.getByte(3));
				assertEquals("xy", rs.getString(5));
				assertEquals(row.getField(5), rs.getTimestamp(6));
			}
			// The first element is used as the WHERE clause on column t and must match the single
			// row inserted.
			Object[] conditions = JdbcUtils.deleteFormat(type, row, Collections.singleton("t"));
			assertEquals(1, st.executeUpdate("DELETE FROM jdbc_literals_test WHERE " + conditions[0]));
		}
	}

	@Test
	public void testDateLiteralsFromConcurrentThreads() throws Exception {
		RowTypeInfo type = new RowTypeInfo(SqlTimeTypeInfo.TIMESTAMP, SqlTimeTypeInfo.DATE);
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<?>> results = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// Each thread formats its own values, e.g. t = 2 gives 2012-03-12 and 2012-03-12
			// 02:12:22, so any mix-up between threads gives a wrong string.
			String day = "201" + t + "-0" + (t + 1) + "-1" + t;
			String time = day + " 0" + t + ":1" + t + ":2" + t;
			Row row = Row.of(Timestamp.valueOf(time), Date.valueOf(day));
			results.add(pool.submit(() -> {
				for (int i = 0; i < 20000; i++) {
					// The expected timestamp literal has no fractional part, unlike
					// Timestamp.toString, which would end in .0.
					assertArrayEquals(new String[] {"'" + time + "'", "'" + day + "'"}, JdbcUtils.writeFormat(type, row));
				}
			}));
		}
		pool.shutdown();
		for (Future<?> result : results) {
			// get rethrows a worker's assertion failure wrapped in ExecutionException, which fails
			// the test.
			result.get();
		}
	}

	@Test
	public void testArityMismatchAndUnsupportedTypeAreRejected() throws Exception {
		RowTypeInfo type = new RowTypeInfo(BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO);
		try {
			// A one-field row against a two-field type must be rejected with
			// BlinkRuntimeException; the null statement is never reached.
			JdbcUtils.setReplaceStatement(null, Row.of(1), type);
			fail();
		} catch (BlinkRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[822303]") && e.getMessage().contains("（1）"));
		}
		try {
			JdbcUtils.setDeleteStatement(null, Row.of(1, "a", 2), type, KEYS);
			fail();
		} catch (BlinkRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[822303]"));
		}
		try {
			// java.util.Date has no binding in setStatementData, and the message must name that
			// class.
			JdbcUtils.setStatementData(null, 3, new java.util.Date());
			fail();
		} catch (BlinkRuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[822304]") && e.getMessage().contains("java.util.Date"));
		}
	}

	@Test
	public void testSkipPolicyRethrows() {
		RuntimeException e = new RuntimeException("dirty");
		// 1366 is in the policy's code set and 1045 is not. An unlisted code is rethrown as the
		// same instance under every strategy, and EXCEPTION rethrows even a listed code.
		assertTrue(SQLExceptionSkipPolicy.contains(1366));
		assertFalse(SQLExceptionSkipPolicy.contains(1045));
		for (DirtyDataStrategy strategy : DirtyDataStrategy.values()) {
			try {
				SQLExceptionSkipPolicy.judge(strategy, 1045, e);
				fail();
			} catch (RuntimeException rethrown) {
				assertSame(e, rethrown);
			}
		}
		try {
			SQLExceptionSkipPolicy.judge(DirtyDataStrategy.EXCEPTION, 1062, e);
			fail();
		} catch (RuntimeException rethrown) {
			assertSame(e, rethrown);
		}
	}
}
