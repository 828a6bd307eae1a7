/*
 * Serves a dimension join by looking up rows in an ADBPG table through the PostgreSQL JDBC driver,
 * one input row at a time, as a Flink flatMap. The constructor builds a parameterized SELECT from
 * the row type's field names and the index columns. Connections come from a Druid data source that
 * is shared per sqlTableName in a static pool. flatMap derives a key, answers from the inherited
 * one-to-one or one-to-many cache when it can, and otherwise runs the query with retries. It then
 * converts each result row to a GenericRow, emits it and caches it. closeConnection returns the
 * connection and removes the shared data source.
 */
package com.alibaba.blink.customersink;

import com.alibaba.blink.streaming.connectors.common.DimJoinFetcher;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.ErrorUtils;
import com.alibaba.blink.streaming.connectors.common.util.BaseRowGetter;
import com.alibaba.blink.streaming.connectors.common.util.ConnectionPool;
import com.alibaba.blink.table.cache.CacheStrategy;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.functions.FlatMapFunction;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.shaded.guava18.com.google.common.base.Joiner;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.BinaryString;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.runtime.conversion.DataStructureConverters;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.apache.flink.util.Collector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DIM RowFetcher implementation for ADBPG.
 * Use DruidPooledConnection and DruidDataSource to request a pooled connection. Get connectionMaxActive
 * and maxRetryTime and other properties by With().
 */
public class AdbpgRowFetcher extends DimJoinFetcher implements FlatMapFunction<BaseRow, BaseRow>,
	ResultTypeQueryable<BaseRow> {

	private static final long serialVersionUID = 281376837810034203L;
	private static Logger LOG = LoggerFactory.getLogger(AdbpgRowFetcher.class);

	/**
	 * Static, so every fetcher in the class loader shares it. Creation and lookup happen under the
	 * class lock in connectToTable.
	 */
	private static ConnectionPool<DruidDataSource> dataSourcePool = new ConnectionPool<>();
	private transient DruidDataSource dataSource = null;
	/**
	 * This is the key JDBC Connection which need to be constructed in every thread (subTask).
	 */
	private transient Connection connection;
	/**
	 * Prepared from queryTemplate and reused for every lookup. It is rebuilt only when the
	 * connection is missing or closed.
	 */
	protected transient PreparedStatement statement;

	protected BaseRowTypeInfo rowTypeInfo;
	protected int fieldLength;
	protected DataType[] fieldTypes;

	protected DataStructureConverters.DataStructureConverter[] converters;

	/**
	 * sourceKeys holds positions 0..n-1 in the input row; targetKeys holds the matching column
	 * indices in the dimension row type. Index columns [2, 0] give sourceKeys [0, 1] and
	 * targetKeys [2, 0].
	 */
	protected List<Integer> sourceKeys;
	protected List<Integer> targetKeys;
	protected List<TypeSerializer<?>> keySerializers;
	protected List<TypeInformation<?>> keyTypeInformations;

	/**
	 * Fields joined by ','
	 */
	protected String escapedFieldNames;
	protected String queryTemplate;

	//for druidDataSource
	private String driverClassName = "org.postgresql.Driver";
	/**
	 * Caps the rows read per lookup; it stays 1024 unless joinMaxRows is positive.
	 */
	protected int maxFetchResults = 1024;
	private String url;
	private String tableName;
	private String userName;
	private String password;
	private int connectionMaxActive = 5;
	protected int maxRetryTime;
	private int retryWaitTime;
	private int connectionInitialSize = 1;
	private int connectionMinIdle = 1;
	/**
	 * Druid waits up to 60000 ms for a free connection; connections held longer than 180 s can be
	 * reclaimed as abandoned.
	 */
	private int maxWait = 60000; // ms
	private int removeAbandonedTimeout = 180; // s
	private boolean connectionTestWhileIdle = true;
	private String targetSchema = "public";
	private boolean caseSensitive = false;

	public AdbpgRowFetcher(
		String sqlTableName,
		IndexKey index,
		CacheStrategy cacheStrategy,
		BaseRowTypeInfo rowTypeInfo,
		String url,
		String tableName,
		String userName,
		String password,
		int joinMaxRows,
		int maxRetryTime,
		int connectionMaxActive,
		int retryWaitTime,
		String targetSchema,
		boolean caseSensitive
	) {
		super(sqlTableName, index, cacheStrategy);
		this.url = url;
		this.tableName = tableName;
		this.userName = userName;
		this.password = password;
		this.maxRetryTime = maxRetryTime;
		this.connectionMaxActive = connectionMaxActive;
		this.retryWaitTime = retryWaitTime;
		this.targetSchema = targetSchema;
		this.caseSensitive = caseSensitive;

		// Zero or a negative joinMaxRows keeps the cap of 1024; a positive value replaces it and
		// is also appended to the SQL as a limit.
		this.maxFetchResults = joinMaxRows > 0 ? joinMaxRows : maxFetchResults;
		this.rowTypeInfo = rowTypeInfo;

		this.fieldLength = rowTypeInfo.getArity();
		this.fieldTypes = new DataType[fieldLength];
		this.converters = new DataStructureConverters.DataStructureConverter[fieldLength];
		// fieldTypes and converters are index-aligned with the row type fields; they are used both
		// to read result columns and to bind key parameters.
		for (int i = 0; i < fieldLength; i++) {
			this.fieldTypes[i] = DataType.getType(rowTypeInfo.getTypeAt(i));
			this.converters[i] = DataStructureConverters.getConverterForType(new TypeInfoWrappedDataType(rowTypeInfo.getTypeAt(i)));
		}

		this.sourceKeys = new ArrayList<>();
		this.targetKeys = new ArrayList<>();
		this.keySerializers = new ArrayList<>();
		this.keyTypeInformations = new ArrayList<>();
		List<String> keyFilters = new ArrayList<>();
		String[] fieldNameList = rowTypeInfo.getFieldNames();

		Joiner joinerOnComma = Joiner.on(",").useForNull("null");
		String[] fieldNamesStr = new String[rowTypeInfo.getArity()];
		for (int i = 0; i < fieldNamesStr.length; i++) {
			// Quoting makes PostgreSQL keep the exact case of the names; unquoted identifiers are
			// folded to lower case by the database.
			if (caseSensitive) {
				fieldNamesStr[i] = "\"" + rowTypeInfo.getFieldNames()[i] + "\"";
			} else {
				fieldNamesStr[i] = rowTypeInfo.getFieldNames()[i];
			}
		}
		this.escapedFieldNames = joinerOnComma.join(fieldNamesStr);

		List<Integer> indexCols = index.getDefinedColumns();
		// Parameter i of the query filters on dimension column indexCols[i], so binding in
		// retryExecuteQuery must follow this same order.
		for (int i = 0; i < indexCols.size(); i++) {
			sourceKeys.add(i);
			int targetIdx = indexCols.get(i);
			targetKeys.add(targetIdx);
			TypeInformation<?> type = rowTypeInfo.getTypeAt(targetIdx);
			TypeSerializer<?> serializer = type.createSerializer(new ExecutionConfig());
			keySerializers.add(serializer);
			keyTypeInformations.add(type);
			if (caseSensitive) {
				keyFilters.add("\"" + fieldNameList[targetIdx] + "\" = ?");
			} else {
				keyFilters.add(fieldNameList[targetIdx] + " = ?");
			}
		}

		String queryKeys = StringUtils.join(keyFilters, " AND ");
		if (caseSensitive) {
			// With fields a, b, key a, schema public and table t, the case-sensitive form is
			// SELECT "a","b" FROM "public"."t" WHERE "a" = ?. A joinMaxRows of 10 then adds "
			// limit 10".
			this.queryTemplate = "SELECT " + this.escapedFieldNames + " FROM \"" + targetSchema + "\".\""+ tableName + "\" WHERE " + queryKeys;
		} else {
			this.queryTemplate = "SELECT " + this.escapedFieldNames + " FROM " + targetSchema + "."+ tableName + " WHERE " + queryKeys;
		}
		if (joinMaxRows > 0) {
			this.queryTemplate += " limit " + joinMaxRows;
		}
	}

	/**
	 * Gets a pooled connection to adbpg, creating the shared data source for this table if needed.
	 *
	 * @return Connection
	 */
	protected Connection connectToTable() {
		try {
			DruidPooledConnection connection;
			// The class-level lock makes check-then-create atomic across all fetchers, so subtasks
			// for one table share a single data source instead of each creating one.
			synchronized (AdbpgRowFetcher.class) {
				if (dataSourcePool.contains(sqlTableName)) {
					dataSource = dataSourcePool.get(sqlTableName);
				} else {
					dataSource = new DruidDataSource();
					dataSource.setUrl(this.url);
					dataSource.setUsername(this.userName);
					dataSource.setPassword(this.password);
					dataSource.setDriverClassName(this.driverClassName);
					dataSource.setMaxActive(connectionMaxActive);
					dataSource.setInitialSize(connectionInitialSize);
					dataSource.setMaxWait(maxWait);
					dataSource.setMinIdle(connectionMinIdle);
					// The eviction thread runs every 2 s, and idle connections become evictable
					// after 10 to 15 minutes. Idle connections are checked with "select 1", while
					// borrowing skips the check.
					dataSource.setTimeBetweenEvictionRunsMillis(2000);
					dataSource.setMinEvictableIdleTimeMillis(600000);
					dataSource.setMaxEvictableIdleTimeMillis(900000);
					dataSource.setValidationQuery("select 1");
					dataSource.setTestOnBorrow(false);
					dataSource.setTestWhileIdle(connectionTestWhileIdle);
					dataSource.setRemoveAbandoned(true);
					dataSource.setRemoveAbandonedTimeout(removeAbandonedTimeout);
					try {
						dataSource.init();
					} catch (SQLException e) {
						// Init failure is logged and handed to ErrorUtils.throwException; the put
						// below runs only if that call returns.
						LOG.error("Init DataSource Or Get Connection Error!", e);
						ErrorUtils.throwException("cannot get connection for url: " + this.url + ", userName: " + this.userName, e);
					}
					dataSourcePool.put(sqlTableName, dataSource);
				}
				// The connection is borrowed while still holding the lock.
				connection = dataSource.getConnection();
			}
			return connection;
		} catch (Exception e) {
			// Any failure, including the init error above, reaches the caller as a
			// RuntimeException carrying the pool-init error message.
			LOG.error("Exception while creating connection to Adbpg.", e);
			throw new RuntimeException(ConnectorErrors.INST.initConnectionPoolError("Adbpg"), e);
		}
	}

	public void openConnection(Configuration parameters) {
		try {
			// build a connection for one thread(row fetcher)
			createConnectionAndStatement();
		} catch (SQLException e) {
			LOG.error("Fail to open connection for table:" + sqlTableName, e);
			// Callers see a RuntimeException rather than the checked SQLException.
			throw new RuntimeException("Fail to open connection for table:" + sqlTableName, e);
		}
	}

	public void closeConnection() {
		try {
			if (null != this.connection) {
				// Closing a Druid pooled connection hands it back to its data source.
				this.connection.close();
			}
		} catch (SQLException e) {
			LOG.error("Fail to close connection for table:" + sqlTableName, e);
			throw new RuntimeException("Fail to close connection for table:" + sqlTableName, e);
		} finally {
			// Runs even when closing the connection failed, so the shared data source is still
			// released.
			closeDataSource();
		}
	}

	protected void createConnectionAndStatement() throws SQLException {
		// The old statement is closed before a new connection is taken, because a statement stays
		// tied to the connection that prepared it.
		if (null == this.connection || connection.isClosed()) {
			if (this.statement != null) {
				this.statement.close();
			}
			this.connection = connectToTable();
			LOG.info("queryTemplate: {}", this.queryTemplate);
			this.statement = connection.prepareStatement(this.queryTemplate);
		}
	}

	/**
	 * Same reconnect check, but it leaves the prepared statement untouched.
	 */
	protected void createConnection() throws SQLException {
		if (null == this.connection || connection.isClosed()) {
			this.connection = connectToTable();
		}
	}

	@Override
	public void flatMap(BaseRow row, Collector<BaseRow> collector) throws Exception {
		fetchQPS.markEvent();
		Object key = getSourceKey(row);
		System.out.println("source key=" + key);
		// key validate check
		if (key == null) {
			// A row with a null key is counted and dropped without any output.
			LOG.debug("Join RDS on empty key of row: {}", row);
			emptyKeyCounter.incrementAndGet();
			return;
		}
		if (index.isUnique()) {
			BaseRow cachedRow = one2oneCache.get(key);
			if (cachedRow != null) {
				cacheHitQPS.markEvent();
				// A cached row with no fields is not emitted, so a placeholder cached for a miss
				// yields nothing while still skipping the database.
				if (cachedRow.getArity() > 0) {
					collector.collect(cachedRow);
				}
				return;
			}
		} else {
			List<BaseRow> cachedRows = one2manyCache.get(key);
			if (cachedRows != null) {
				cacheHitQPS.markEvent();
				for (BaseRow cachedRow : cachedRows) {
					collector.collect(cachedRow);
				}
				return;
			}
		}

		long start = System.nanoTime();
		try {
			ResultSet resultSet = retryExecuteQuery(row);
			// A result set that comes back already closed gets one more full retry round.
			if (resultSet.isClosed()) {
				resultSet = retryExecuteQuery(row);
			}
			long end = System.nanoTime();
			fetchLatency.update(end - start);

			int resultCnt = 0;
			List<BaseRow> rowsCache = new ArrayList<>();
			if (!resultSet.isClosed()) {
				while (resultSet.next()) {
					// Stops once maxFetchResults rows have been read, even if more remain.
					if (resultCnt >= this.maxFetchResults) {
						break;
					}
					resultCnt++;
					GenericRow resultRow = toResultRow(resultSet);
					// For a unique index only the first row is cached and emitted.
					if (index.isUnique()) {
						one2oneCache.put(key, resultRow);
						collector.collect(resultRow);
						break;
					} else {
						rowsCache.add(resultRow);
						collector.collect(resultRow);
					}
				}
			}

			// A miss is cached only when the cache strategy allows empty entries; otherwise the
			// same key queries the database again next time.
			if (resultCnt == 0) {
				if (cacheStrategy.isCacheEmpty()) {
					if (index.isUnique()) {
						one2oneCache.put(key, NULL_BASEROW);
					} else {
						one2manyCache.put(key, EMPTY_ROW_LIST);
					}
				}
			} else {
				if (!index.isUnique()) {
					// The one-to-many cache gets the whole list, and only after all rows are read.
					one2manyCache.put(key, rowsCache);
				}
				fetchHitQPS.markEvent();
			}
		} catch (Exception e) {
			// Every failure, including the last error from the retries, is logged and swallowed.
			// The input row then produces no output and nothing is cached.
			LOG.error("flat map error", e);
		}
	}

	protected void closeDataSource(){
			// The data source is closed only when remove reports true for this table name.
			if (dataSourcePool.remove(sqlTableName) && dataSource != null) {
				dataSource.close();
			}
	}

	/**
	 * Transform the current row of the result set to a target baseRow.
	 */
	GenericRow toResultRow(ResultSet resultSet) throws SQLException {
		GenericRow resultRow = new GenericRow(this.fieldLength);
		for (int i = 0; i < this.fieldLength; i++) {
			// JDBC columns are 1-based, hence i + 1.
			resultRow.update(i, deserializeToInnerObject(resultSet, fieldTypes[i], converters[i], i + 1));
		}
		return resultRow;
	}

	private ResultSet retryExecuteQuery(BaseRow keysRow) throws Exception {
		Exception lastError = null;
		int attemptNum = 0;
		// With maxRetryTime 3, attempts 1, 2 and 3 run, with a sleep of retryWaitTime after the
		// first two failures only. Each attempt reconnects first if the connection was lost.
		while (attemptNum++ < (this.maxRetryTime)) {
			try {
				createConnectionAndStatement();
				statement.clearParameters();
				for (int i = 0; i < this.sourceKeys.size(); i++) {
					int keyIdx = targetKeys.get(i);
					System.out.println(keysRow);
					System.out.println(rowTypeInfo);
					// Key i is read from position i of the input row, using the type of dimension
					// column targetKeys[i], then bound to parameter i + 1.
					Object value = BaseRowGetter.safeGet(keysRow, i, rowTypeInfo.getTypeAt(keyIdx),
						keySerializers.get(i));
					setStatementParameter(statement, fieldTypes[keyIdx], i + 1, value, converters[keyIdx]);
				}
				return statement.executeQuery();
			} catch (Exception e) {
				LOG.warn("Error happens when query Adbpg, try for the {} time.", attemptNum, e);
				lastError = e;
				try {
					if (attemptNum < this.maxRetryTime) {
						Thread.sleep(this.retryWaitTime);
					}
				} catch (InterruptedException inte) {
					// Interruption restores the flag and ends retrying; the last query error is
					// then thrown.
					Thread.currentThread().interrupt();
					break;
				} catch (Exception inte) {
					// do nothing
				}
			}
		}
		assert lastError != null;
		throw lastError;
	}

	/**
	 * Primitive getters such as getInt return 0 or false for SQL NULL, so a NULL column is
	 * returned as null before the type's getter is called.
	 */
	protected static Object deserializeToInnerObject(ResultSet result, DataType type, DataStructureConverters.DataStructureConverter converter, int index)
		throws SQLException {
		if (result.getObject(index) == null) {
			return null;
		}
		// String, temporal and decimal columns pass through the column's converter into Flink's
		// internal form. Primitive columns are returned as read, and any other type throws
		// IllegalArgumentException.
		switch (type) {
			case ByteArray:
				return result.getBytes(index);
			case String:
				return converter.toInternal(BinaryString.fromString(result.getString(index)));
			case Byte:
				return result.getByte(index);
			case Short:
				return result.getShort(index);
			case Integer:
				return result.getInt(index);
			case Long:
				return result.getLong(index);
			case Float:
				return result.getFloat(index);
			case Double:
				return result.getDouble(index);
			case Boolean:
				return result.getBoolean(index);
			case Timestamp:
				return converter.toInternal(result.getTimestamp(index));
			case Time:
				return converter.toInternal(result.getTime(index));
			case Date:
				return converter.toInternal(result.getDate(index));
			case BigDecimal:
				return converter.toInternal(result.getBigDecimal(index));
			default:
				throw new IllegalArgumentException(ConnectorErrors.INST.dataTypeError(String.valueOf(type)));
		}
	}

	/**
	 * The key is built from the input row's sourceKeys positions. prepareCacheKey builds the same
	 * kind of key from a dimension row's targetKeys columns.
	 */
	protected Object getSourceKey(BaseRow source) {
		return getKey(source, sourceKeys, keyTypeInformations, keySerializers);
	}

	protected Object prepareCacheKey(BaseRow target) {
		return getKey(target, targetKeys, keyTypeInformations, keySerializers);
	}

	@Override
	public TypeInformation<BaseRow> getProducedType() {
		// Output rows have the dimension table's row type.
		return rowTypeInfo;
	}

	private static void setStatementParameter(PreparedStatement statement, DataType type, int index, Object value,
											  DataStructureConverters.DataStructureConverter converter) throws SQLException {
		// Primitive types are cast straight from the internal value. String, temporal and decimal
		// values go through converter.toExternal first so JDBC receives standard Java types.
		switch (type) {
			case ByteArray:
				statement.setBytes(index, (byte[]) value);
				break;
			case String:
				statement.setString(index, (String) converter.toExternal(value));
				break;
			case Byte:
				statement.setByte(index, (byte) value);
				break;
			case Short:
				statement.setShort(index, (short) value);
				break;
			case Integer:
				statement.setInt(index, (int) value);
				break;
			case Long:
				statement.setLong(index, (long) value);
				break;
			case Float:
				statement.setFloat(index, (float) value);
				break;
			case Double:
				statement.setDouble(index, (double) value);
				break;
			case Boolean:
				statement.setBoolean(index, (boolean) value);
				break;
			case Timestamp:
				statement.setTimestamp(index, (Timestamp) converter.toExternal(value));
				break;
			case Time:
				statement.setTime(index, (Time) converter.toExternal(value));
				break;
			case Date:
				statement.setDate(index, (Date) converter.toExternal(value));
				break;
			case BigDecimal:
				statement.setBigDecimal(index, (BigDecimal) converter.toExternal(value));
				break;
			default:
				throw new IllegalArgumentException(ConnectorErrors.INST.dataTypeError(String.valueOf(type)));
		}
	}
}
