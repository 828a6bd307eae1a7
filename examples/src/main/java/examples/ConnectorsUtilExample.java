/*
 * Runs JDBC round trips against a MariaDB server, then calls the string, rate-limit, parameter and
 * error-code utilities and prints what they return. run calls jdbc first, which creates database
 * t5 and fills table all_types through statements built by JdbcUtils and bound from Flink Rows.
 * jdbc then fills table literals through SQL text made of formatted literals, and print shows each
 * table. utilities needs no server and works only on in-memory values and the two optional
 * arguments. Statements are built and bound by the field order of each RowTypeInfo, so rows, type
 * infos and DDL have to change together.
 */
package examples;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.alibaba.blink.streaming.connector.hbase.utils.ByteSerializer;
import com.alibaba.blink.streaming.connectors.common.BlinkConnectorErrorCode;
import com.alibaba.blink.streaming.connectors.common.source.parse.DirtyDataStrategy;
import com.alibaba.blink.streaming.connectors.common.util.JdbcUtils;
import com.alibaba.blink.streaming.connectors.common.util.SQLExceptionSkipPolicy;
import com.alibaba.blink.streaming.connectors.common.util.StringSerializer;
import com.alibaba.blink.streaming.connectors.common.util.TpsLimitUtils;
import com.alibaba.blink.streaming.connectors.common.util.UserParamMap;

import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;

/**
 * Runs the statements JdbcUtils builds against MariaDB and prints the rows read back, then prints
 * what the other connector utilities return. Optional arguments: a text and a value type name
 * (e.g. "maybe V_Boolean") for StringSerializer.
 */
public class ConnectorsUtilExample {

	/**
	 * Ends with a slash so a database name can be appended, as jdbc does with t5; the mariadb.host
	 * and mariadb.port system properties override localhost and 3306.
	 */
	static final String SERVER = "jdbc:mariadb://" + System.getProperty("mariadb.host", "localhost") + ":"
			+ System.getProperty("mariadb.port", "3306") + "/";

	/** Every type the binders take. */
	static final RowTypeInfo ALL_TYPES = new RowTypeInfo(
			new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
					BasicTypeInfo.BOOLEAN_TYPE_INFO, BasicTypeInfo.SHORT_TYPE_INFO, BasicTypeInfo.LONG_TYPE_INFO,
					BasicTypeInfo.FLOAT_TYPE_INFO, BasicTypeInfo.DOUBLE_TYPE_INFO, BasicTypeInfo.BIG_DEC_TYPE_INFO,
					SqlTimeTypeInfo.TIMESTAMP, SqlTimeTypeInfo.DATE, SqlTimeTypeInfo.TIME},
			new String[] {"id", "name", "flag", "small_v", "big_v", "float_v", "double_v", "amount", "ts_v", "date_v", "time_v"});
	/**
	 * Column names match the field names of ALL_TYPES, which the generated statements refer to.
	 */
	static final String ALL_TYPES_DDL = "CREATE TABLE all_types (id INT PRIMARY KEY, name VARCHAR(64), flag BOOLEAN,"
			+ " small_v SMALLINT, big_v BIGINT, float_v FLOAT, double_v DOUBLE, amount DECIMAL(10,2), ts_v DATETIME,"
			+ " date_v DATE, time_v TIME)";

	/** Every type the literal formatting takes. */
	static final RowTypeInfo LITERAL_TYPES = new RowTypeInfo(
			new TypeInformation<?>[] {BasicTypeInfo.INT_TYPE_INFO, BasicTypeInfo.STRING_TYPE_INFO,
					BasicTypeInfo.BOOLEAN_TYPE_INFO, BasicTypeInfo.BYTE_TYPE_INFO, BasicTypeInfo.SHORT_TYPE_INFO,
					BasicTypeInfo.LONG_TYPE_INFO, BasicTypeInfo.BIG_INT_TYPE_INFO, BasicTypeInfo.FLOAT_TYPE_INFO,
					BasicTypeInfo.DOUBLE_TYPE_INFO, BasicTypeInfo.BIG_DEC_TYPE_INFO,
					PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO, SqlTimeTypeInfo.TIMESTAMP, SqlTimeTypeInfo.DATE},
			new String[] {"id", "name", "flag", "tiny_v", "small_v", "big_v", "huge_v", "float_v", "double_v", "amount",
					"bytes_v", "ts_v", "date_v"});
	/**
	 * The INSERT in jdbc lists no columns, so these columns must stay in the field order of
	 * LITERAL_TYPES; huge_v takes the BigInteger and bytes_v the byte array.
	 */
	static final String LITERALS_DDL = "CREATE TABLE literals (id INT PRIMARY KEY, name VARCHAR(64), flag BOOLEAN,"
			+ " tiny_v TINYINT, small_v SMALLINT, big_v BIGINT, huge_v BIGINT, float_v FLOAT, double_v DOUBLE,"
			+ " amount DECIMAL(10,2), bytes_v VARBINARY(16), ts_v DATETIME, date_v DATE)";

	/**
	 * jdbc runs first and needs a reachable server; an exception from it ends run before utilities
	 * prints anything.
	 */
	public static void run(String[] args) throws Exception {
		jdbc();
		utilities(args);
	}

	static void jdbc() throws Exception {
		// Connects without a database because t5 has to exist before a URL naming it can be
		// opened.
		try (Connection c = DriverManager.getConnection(SERVER, "root", "")) {
			c.createStatement().execute("CREATE DATABASE IF NOT EXISTS t5");
		}
		String url = SERVER + "t5";
		System.out.println("database of " + url + ": " + JdbcUtils.getDbName(url));
		try (Connection c = DriverManager.getConnection(url, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS all_types");
			st.execute(ALL_TYPES_DDL);
			// The name holds a single quote, a backslash and double quotes so that escaping is
			// exercised; the same string goes into literals below.
			Row full = Row.of(1, "it's a\\b \"q\"", true, (short) 2, 3L, 1.5f, 2.25d, new BigDecimal("12.50"),
					Timestamp.valueOf("2020-01-02 03:04:05"), Date.valueOf("2020-01-02"), Time.valueOf("03:04:05"));
			// All 11 fields start null and only id is set to 2, so every binder is handed a null.
			Row nulls = new Row(ALL_TYPES.getArity());
			nulls.setField(0, 2);
			List<String> keys = Collections.singletonList("id");

			String insert = JdbcUtils.getInsertSql(ALL_TYPES, "all_types");
			System.out.println(insert);
			try (PreparedStatement ps = c.prepareStatement(insert)) {
				// The third row repeats id 1 of the first; with id as primary key that insert
				// fails and the catch reports it, which is also the last pass of the loop.
				for (Row row : new Row[] {full, nulls, full}) {
					JdbcUtils.setReplaceStatement(ps, row, ALL_TYPES);
					try {
						ps.executeUpdate();
					} catch (SQLException e) {
						System.out.println("duplicate key: error code " + e.getErrorCode() + ", skippable: "
								+ SQLExceptionSkipPolicy.contains(e.getErrorCode()));
						// Each strategy is judged with the same error code; a strategy that
						// answers by throwing is caught so the remaining strategies still print.
						for (DirtyDataStrategy strategy : DirtyDataStrategy.values()) {
							try {
								System.out.println("  " + strategy + " -> " + SQLExceptionSkipPolicy.judge(
										strategy, e.getErrorCode(), new RuntimeException(e.getMessage(), e)));
							} catch (RuntimeException rethrown) {
								System.out.println("  " + strategy + " -> rethrown: " + rethrown.getMessage());
							}
						}
					}
				}
			}

			// A copy of row 1 with a new name, sent through the replace statement so that row 1
			// ends with name "replaced".
			Row replaced = Row.copy(full);
			replaced.setField(1, "replaced");
			String replace = JdbcUtils.getReplaceSql(ALL_TYPES, "all_types");
			System.out.println(replace);
			try (PreparedStatement ps = c.prepareStatement(replace)) {
				JdbcUtils.setReplaceStatement(ps, replaced, ALL_TYPES);
				ps.executeUpdate();
			}

			Row updated = Row.copy(full);
			updated.setField(0, 3);
			String upsert = JdbcUtils.getDuplicateUpdateSql(ALL_TYPES, keys, "all_types");
			System.out.println(upsert);
			try (PreparedStatement ps = c.prepareStatement(upsert)) {
				// Row id 3 is sent twice: the first pass creates it with big_v 30, and the second
				// hits key id 3 again with big_v 31, going through the duplicate-key part of the
				// statement.
				for (long big : new long[] {30L, 31L}) {
					updated.setField(4, big);
					JdbcUtils.setUpdateStatement(ps, updated, ALL_TYPES);
					ps.executeUpdate();
				}
			}

			String delete = JdbcUtils.getDeleteSql(keys, "all_types");
			System.out.println(delete);
			try (PreparedStatement ps = c.prepareStatement(delete)) {
				// Only the key field id of nulls, value 2, is used as the condition, so this
				// targets the row inserted from nulls.
				JdbcUtils.setDeleteStatement(ps, nulls, ALL_TYPES, keys);
				ps.executeUpdate();
			}
			System.out.println("duplicate key of row 3: " + JdbcUtils.constructDupKey(updated, ALL_TYPES, keys));
			print(st, "all_types");

			st.execute("DROP TABLE IF EXISTS literals");
			st.execute(LITERALS_DDL);
			// Both rows are inserted, then row 2 is deleted through the conditions deleteFormat
			// builds for key id, leaving only row 1 in literals.
			for (int id = 1; id <= 2; id++) {
				Row row = Row.of(id, "it's a\\b \"q\"", false, (byte) 7, (short) -2, 1L << 40, BigInteger.valueOf(42),
						0.5f, -2.25d, new BigDecimal("99.99"), "xy".getBytes(), Timestamp.valueOf("2021-06-07 08:09:10"),
						Date.valueOf("2021-06-07"));
				String sql = "INSERT INTO literals VALUES (" + String.join(",", JdbcUtils.writeFormat(LITERAL_TYPES, row)) + ")";
				System.out.println(sql);
				st.executeUpdate(sql);
				if (id == 2) {
					Object[] conditions = JdbcUtils.deleteFormat(LITERAL_TYPES, row, Collections.singleton("id"));
					// deleteFormat returns Object[]; copying it into a String[] lets String.join
					// take it, and throws ArrayStoreException if an element is not a String.
					sql = "DELETE FROM literals WHERE " + String.join(" AND ", Arrays.copyOf(conditions, conditions.length, String[].class));
					System.out.println(sql);
					st.executeUpdate(sql);
				}
			}
			print(st, "literals");
		}
	}

	static void print(Statement st, String table) throws SQLException {
		System.out.println("rows of " + table + ":");
		// ORDER BY id keeps the output in a fixed order; getString returns null for SQL NULL
		// columns, which prints as "null".
		try (ResultSet rs = st.executeQuery("SELECT * FROM " + table + " ORDER BY id")) {
			while (rs.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					values.add(rs.getMetaData().getColumnName(i) + "=" + rs.getString(i));
				}
				System.out.println("  " + values);
			}
		}
	}

	static void utilities(String[] args) {
		// Only inputs equal to "\N" are in this null-value set; the last text, a Java null, tests
		// null input itself.
		Set<String> nullValues = Collections.singleton("\\N");
		String[][] texts = {{"42", "V_Integer"}, {"-7", "V_Short"}, {"9000000000", "V_Long"}, {"a", "V_Byte"},
				{"1", "V_Boolean"}, {"FALSE", "V_Boolean"}, {"2.5", "V_Float"}, {"12.50", "V_BigDecimal"},
				{"1000", "V_Timestamp"}, {"2020-01-02 03:04:05", "V_Timestamp"}, {"2020-01-02", "V_Date"},
				{"\\N", "V_Integer"}, {"\\N", "V_String"}, {null, "V_Long"}};
		for (String[] text : texts) {
			Object value = StringSerializer.deserialize(text[0], ByteSerializer.ValueType.valueOf(text[1]), nullValues);
			System.out.println("StringSerializer " + text[1] + " " + text[0] + " -> "
					+ (value == null ? "null" : value + " (" + value.getClass().getSimpleName() + ")"));
		}
		// The command-line pair goes through the overload without a null-value set; an unknown
		// type name makes ValueType.valueOf throw IllegalArgumentException, as does a
		// NumberFormatException from parsing, and both are caught below.
		if (args.length >= 2) {
			try {
				System.out.println("StringSerializer " + args[1] + " " + args[0] + " -> "
						+ StringSerializer.deserialize(args[0], ByteSerializer.ValueType.valueOf(args[1])));
			} catch (IllegalArgumentException e) {
				System.out.println("StringSerializer " + args[1] + " " + args[0] + " rejected: " + e.getMessage());
			}
		}

		// 150 records sent since one second ago, at most 100 per second over one task
		long start = System.currentTimeMillis() - 1000;
		// Time is taken around each call so any sleep inside limitTps shows as the wait; 150
		// records at 100 per second need 1500 ms, 500 ms more than the 1000 ms already past since
		// start.
		long before = System.currentTimeMillis();
		TpsLimitUtils.limitTps(100, 1, start, 150);
		System.out.println("TpsLimitUtils: 150 records in 1000 ms at 100/s waited "
				+ (System.currentTimeMillis() - before) + " ms");
		before = System.currentTimeMillis();
		// The same start and record count with a higher rate split over 4 tasks, for comparison
		// with the first wait.
		TpsLimitUtils.limitTps(1000, 4, start, 150);
		System.out.println("TpsLimitUtils: the same 150 records at 1000/s over 4 tasks waited "
				+ (System.currentTimeMillis() - before) + " ms");

		UserParamMap params = new UserParamMap().add("topic", "orders").add("accessId", "id1");
		TableProperties properties = params.toTableProperties();
		// endPoint was never added, so its print shows what toTableProperties supplies for it or
		// else the default "(none)".
		System.out.println("UserParamMap.toTableProperties: topic=" + properties.getString("topic", null)
				+ " accessId=" + properties.getString("accessId", null)
				+ " endPoint=" + properties.getString("endPoint", "(none)"));

		System.out.println("BlinkConnectorErrorCode: " + BlinkConnectorErrorCode.values().length + " codes");
		for (BlinkConnectorErrorCode code : new BlinkConnectorErrorCode[] {BlinkConnectorErrorCode.PluginSQLPrepareError,
				BlinkConnectorErrorCode.INPUT_DATAHUB_PARAMETER_BLANK_ERROR, BlinkConnectorErrorCode.OUTPUT_DATAHUB_DDL_ERROR}) {
			// MessageFormat puts "endPoint" in place of {0} in the message; a message without
			// placeholders prints unchanged.
			System.out.println("  " + code + " " + code.getCode() + ": " + MessageFormat.format(code.getMsg(), "endPoint"));
		}
	}
}
