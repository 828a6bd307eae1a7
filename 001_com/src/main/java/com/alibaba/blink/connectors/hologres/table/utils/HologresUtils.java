/*
 * Converts values between Flink's internal row formats and the Hologres store client's Cell
 * values, and builds the store client Configuration from connection parameters. getTypeIndex maps
 * a Java class to a ValueType, whose paired DataType picks the branch in
 * internalObjectToHologresValue for writes and convertToInternalObject for reads. createPkCells
 * and transformPkcell use the Cell factories to build primary-key cells. getConf feeds
 * getShardLocations, which opens a store only to read a table's shards, and averageAssign splits a
 * count among parallel consumers.
 */
package com.alibaba.blink.connectors.hologres.table.utils;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.metrics.BlinkMetricRegistryImpl;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;
import com.alibaba.blink.streaming.connectors.common.util.BaseRowGetter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.BinaryString;
import org.apache.flink.table.runtime.conversion.DataStructureConverters;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresUtils {
	/**
	 * Milliseconds in one day: 24 × 3600 × 1000 = 86400000.
	 */
	public static final long ONE_DAY_IN_MILLIES = 86400000L;

	/**
	 * Converters are built once and shared by the timestamp, time and date branches: toExternal
	 * turns a Flink internal value into the java.sql object, and toInternal turns it back.
	 */
	private static final DataStructureConverters.DataStructureConverter TIME_CONVERTER = DataStructureConverters.getConverterForType(new TypeInfoWrappedDataType(TypeInformation.of(Time.class)));
	private static final DataStructureConverters.DataStructureConverter TIMESTAMP_CONVERTER = DataStructureConverters.getConverterForType(new TypeInfoWrappedDataType(TypeInformation.of(Timestamp.class)));
	private static final DataStructureConverters.DataStructureConverter DATE_CONVERTER = DataStructureConverters.getConverterForType(new TypeInfoWrappedDataType(TypeInformation.of(Date.class)));
	private static Logger LOG = LoggerFactory.getLogger(HologresUtils.class);

	/**
	 * Pairs each supported Java class category with the connector DataType that selects the
	 * conversion branch; Unsupported is the fallback for every other class.
	 */
	public enum ValueType {
		V_ByteArray(DataType.ByteArray),
		V_String(DataType.String),
		V_Byte(DataType.Byte),
		V_Short(DataType.Short),
		V_Integer(DataType.Integer),
		V_Long(DataType.Long),
		V_Float(DataType.Float),
		V_Double(DataType.Double),
		V_Boolean(DataType.Boolean),
		V_Timestamp(DataType.Timestamp),
		V_Date(DataType.Date),
		V_Time(DataType.Time),
		V_Decimal(DataType.BigDecimal),
		Unsupported(DataType.Unsupported);

		DataType blinkDataType;

		private ValueType(DataType blinkDataType) {
			this.blinkDataType = blinkDataType;
		}
	}

	/**
	 * Support basic type currently, but not including Map, List, Array, and Hch.
	 */
	public static ValueType getTypeIndex(Class<?> clazz) {
		// Matching uses exact class equality, so primitive classes such as int.class and any
		// subclass fall through to Unsupported; the order of the checks does not change the
		// result.
		if (byte[].class.equals(clazz)) {
			return ValueType.V_ByteArray;
		} else if (String.class.equals(clazz)) {
			return ValueType.V_String;
		} else if (Byte.class.equals(clazz)) {
			return ValueType.V_Byte;
		} else if (Short.class.equals(clazz)) {
			return ValueType.V_Short;
		} else if (Integer.class.equals(clazz)) {
			return ValueType.V_Integer;
		} else if (Long.class.equals(clazz)) {
			return ValueType.V_Long;
		} else if (Float.class.equals(clazz)) {
			return ValueType.V_Float;
		} else if (Double.class.equals(clazz)) {
			return ValueType.V_Double;
		} else if (Boolean.class.equals(clazz)) {
			return ValueType.V_Boolean;
		} else if (Timestamp.class.equals(clazz)) {
			return ValueType.V_Timestamp;
		} else if (Date.class.equals(clazz)) {
			return ValueType.V_Date;
		} else if (Time.class.equals(clazz)) {
			return ValueType.V_Time;
		} else if (BigDecimal.class.equals(clazz)) {
			return ValueType.V_Decimal;
		} else {
			return ValueType.Unsupported;
		}
	}

	/**
	 * True for exactly the thirteen classes that getTypeIndex maps to a concrete ValueType.
	 */
	public static boolean isSupportedType(Class<?> clazz) {
		return getTypeIndex(clazz) != ValueType.Unsupported;
	}

	public static Configuration getConf(RuntimeContext runtimeContext, HologresConnectionParam params) {
		// The endpoint must be "host:port", for example "myhost:8080" gives host "myhost" and port
		// 8080; a value without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric
		// port throws NumberFormatException.
		String[] addrs = params.getEndpoint().split(":");

		Configuration configuration = new Configuration();
		configuration.setString("holo.frontend.host", addrs[0]);
		configuration.setInteger("holo.frontend.server.port", Integer.valueOf(addrs[1]));
		configuration.setString("holo.frontend.database", params.getDatabase());
		configuration.setString("holo.frontend.table", params.getTable());
		configuration.setString("holo.frontend.username", params.getUsername());
		configuration.setString("holo.frontend.password", params.getPassword());

		configuration.setInteger("store.client.thread.pool.size", params.getPoolSize());

		configuration.setInteger("store.client.pause", params.getClientPause());
		configuration.setInteger("store.client.max.pause", params.getClientMaxPause());

		configuration.setInteger("store.rpc.timeout", params.getStoreRpcTimeout());
		configuration.setInteger("store.rpc.retry", params.getRpcRetries());
		configuration.setInteger("store.shard.rpc.retry", params.getShardRpcRetries());

		configuration.setBoolean("store.client.throttle.enable", params.isEnableThrottle());
		configuration.setInteger("store.max.request.in.queue", params.getMaxRequestInQueue());

		// With a null runtimeContext, as passed by getShardLocations, the detail flag is still set
		// but no Flink-backed metric registry is injected.
		if (params.isReportMetrics()) {
			LOG.info("open metrics report.");
			configuration.setBoolean("store.client.metric.report.detail", true);
			if (null != runtimeContext) {
				MetricRegistry metricRegistry = new BlinkMetricRegistryImpl(runtimeContext.getMetricGroup());
				configuration.setObject("store.client.metric.impl.instance", metricRegistry);
			}
		}

		configuration.setInteger("store.client.scanner.batch.size", params.getScanBatchSize());
		configuration.setInteger("store.client.scanner.byte.size", params.getScanByteSize());

		configuration.setInteger("store.client.scanner.cache.prefetch.count", params.getScanPrefetchCount());
		return configuration;
	}

	/**
	 * Convert from blink type to pangu hologres internal type.
	 */
	public static Cell internalObjectToHologresValue(Object value, DataType dataType) {
		// A null value still yields a typed cell holding null, so the cell keeps the column's
		// type; the null decimal uses scale 0.
		switch (dataType) {
			case ByteArray:
				if (null == value) {
					return Cell.ofBinary(null);
				}
				return Cell.ofBinary((byte[]) value);
			case String:
				if (null == value) {
					return Cell.ofString(null);
				}
				return Cell.ofString(value.toString());
			case Byte:
				if (null == value) {
					return Cell.ofInt8(null);
				}
				return Cell.ofInt8((Byte) value);
			case Short:
				if (null == value) {
					return Cell.ofInt16(null);
				}
				return Cell.ofInt16((Short) value);
			case Integer:
				if (null == value) {
					return Cell.ofInt32(null);
				}
				return Cell.ofInt32((Integer) value);
			case Long:
				if (null == value) {
					return Cell.ofInt64(null);
				}
				return Cell.ofInt64((Long) value);
			case Float:
				if (null == value) {
					return Cell.ofFloat(null);
				}
				return Cell.ofFloat((Float) value);
			case Double:
				if (null == value) {
					return Cell.ofDouble(null);
				}
				return Cell.ofDouble((Double) value);
			case Boolean:
				if (null == value) {
					return Cell.ofBoolean(null);
				}
				return Cell.ofBoolean((Boolean) value);
			case Timestamp:
				if (null == value) {
					return Cell.ofTimestamp(null);
				}
				// The timestamp is stored as epoch milliseconds taken from the java.sql.Timestamp
				// produced by the converter.
				Timestamp timestamp = (Timestamp) TIMESTAMP_CONVERTER.toExternal(value);
				return Cell.ofTimestamp(timestamp.getTime());
			case Time:
				if (null == value) {
					return Cell.ofTimestamp(null);
				}
				Time time = (Time) TIME_CONVERTER.toExternal(value);
				// Time values are written into a timestamp cell as milliseconds, which is why the
				// read path pulls them back with getTimestamp.
				return Cell.ofTimestamp(time.getTime());
			case Date:
				if (null == value) {
					return Cell.ofDate(null);
				}
				Date date = (Date) DATE_CONVERTER.toExternal(value);
				// The date is stored as whole days since the epoch of its calendar day in the local
				// zone, where the converter puts its midnight.
				long dateValue = date.toLocalDate().toEpochDay();
				// For example, a date of 1970-01-03 is stored as epoch day 2.
				return Cell.ofDate((int) dateValue);
			case BigDecimal:
				if (null == value) {
					return Cell.ofDecimal(null, 0);
				}
				// The value must be Flink's internal Decimal; the cell takes its scale from the
				// BigDecimal, so 12.340 is written with scale 3.
				java.math.BigDecimal decimal = ((org.apache.flink.table.dataformat.Decimal) value).toBigDecimal();
				return Cell.ofDecimal(decimal, decimal.scale());
			default:
				// Reached for Unsupported, which has no Cell form.
				throw new IllegalArgumentException("Unknown blink store type: " + dataType);
		}
	}

	/**
	 * Reverses internalObjectToHologresValue for the same DataType: numeric and boolean cells are
	 * returned straight from their getters, and strings are wrapped as BinaryString.
	 */
	public static Object convertToInternalObject(Cell value, DataType dataType) {
		switch (dataType) {
			case ByteArray:
				return value.getBinary();
			case String:
				return BinaryString.fromString(value.getString());
			case Byte:
				return value.getInt8();
			case Short:
				return value.getInt16();
			case Integer:
				return value.getInt32();
			case Long:
				return value.getInt64();
			case Float:
				return value.getFloat();
			case Double:
				return value.getDouble();
			case Boolean:
				return value.getBoolean();
			case Timestamp:
				// Epoch milliseconds become a java.sql.Timestamp and then the internal form; a
				// null timestamp stays null.
				return value.getTimestamp() == null ? null : TIMESTAMP_CONVERTER.toInternal(new Timestamp(value.getTimestamp()));
			case Time:
				return TIME_CONVERTER.toInternal(new Time(value.getTimestamp()));
			case Date:
				// This reverses the day encoding written by internalObjectToHologresValue: local
				// midnight of the stored day.
				return DATE_CONVERTER.toInternal(Date.valueOf(LocalDate.ofEpochDay(value.getInt32())));
			case BigDecimal:
				return value.getDecimal();
			default:
				throw new IllegalArgumentException("Unknown blink store type: " + dataType);
		}
	}

	/**
	 * pks, sourceKeys, targetKeys, keySerializers and keyTypeInformations are parallel lists
	 * indexed by key position; for example pks ["id"], sourceKeys [2] and targetKeys [0] read
	 * field 2 of the row, convert it with fieldTypes[0] and add it under "id". Each list must have
	 * at least pks.size() entries, or get throws IndexOutOfBoundsException.
	 */
	public static PkCells createPkCells(
			Table table,
			List<String> pks,
			List<Integer> sourceKeys,
			List<Integer> targetKeys,
			List<TypeSerializer<?>> keySerializers,
			List<TypeInformation<?>> keyTypeInformations,
			DataType[] fieldTypes,
			BaseRow in) {
		Table.PkCellsBuilder pkCellsBuilder = table.newPkCellsBuilder();
		for (int i = 0; i < pks.size(); ++i) {
			Object value = BaseRowGetter.safeGet(
					in,
					sourceKeys.get(i),
					keyTypeInformations.get(i),
					keySerializers.get(i));
			pkCellsBuilder.add(
					pks.get(i),
					HologresUtils.internalObjectToHologresValue(value, fieldTypes[targetKeys.get(i)]));
		}
		return pkCellsBuilder.build();
	}

	/**
	 * Chooses the conversion from the store's column schema type rather than the connector
	 * DataType.
	 */
	public static Object getSqlValueByCellType(Cell value, ColumnSchema.Type type) {
		switch (type) {
			case BINARY:
				return value.getBinary();
			case STRING:
				// String cells are read through their bytes and wrapped as BinaryString.
				return BinaryString.fromBytes(value.getBinary());
			case INT8:
				return value.getInt8();
			case INT16:
				return value.getInt16();
			case INT32:
				return value.getInt32();
			case INT64:
				return value.getInt64();
			case FLOAT:
				return value.getFloat();
			case DOUBLE:
				return value.getDouble();
			case BOOL:
				return value.getBoolean();
			case TIMESTAMP:
				return value.getTimestamp() == null ? null : TIMESTAMP_CONVERTER.toInternal(new Timestamp(value.getTimestamp()));
			case DECIMAL:
				// The cell must be a DecimalCell, or the cast throws ClassCastException; precision
				// and scale come from the cell itself, not from the table's declared type.
				Cell.DecimalCell decimalCell = (Cell.DecimalCell) value;
				DecimalType decimalType = new DecimalType(decimalCell.getPrecision(), decimalCell.getScale());
				return new DataStructureConverters.DecimalConverter(decimalType).toInternal(decimalCell.getDecimal());
			case DATE:
				// Dates are returned as the raw int day count, with no conversion to a date
				// object.
				return value.getInt32();
			default:
				throw new IllegalArgumentException("Unknown blink store type: " + type);
		}
	}

	/**
	 * Parses a filter such as "id=7;name=a" into key cells, each value as a string cell; returns
	 * null for blank input.
	 */
	public static PkCells transformPkcell(String filterStr, Table table) {
		if (StringUtils.isNullOrWhitespaceOnly(filterStr)) {
			return null;
		}
		Table.PkCellsBuilder pkCellsBuilder = table.newPkCellsBuilder();

		String[] expressArray = filterStr.split(";");
		for (String express : expressArray) {
			String[] kv = express.split("=");
			// Entries that do not split into exactly two parts, such as "id" or "id=1=2", are
			// silently skipped.
			if (kv.length == 2) {
				pkCellsBuilder.add(kv[0], Cell.ofString(kv[1]));
			}
		}
		PkCells pkCells = pkCellsBuilder.build();

		// A filter in which no entry survived is reported as null rather than as empty key cells.
		if (null == pkCells.getColumns() || pkCells.getColumns().isEmpty()) {
			return null;
		} else {
			return pkCells;
		}
	}

	/**
	 * get assign of an channel of a parallel instance
	 *
	 * @return tuple2 of assign, &lt;f0=partition index, f1=partition number&gt;
	 */
	public static Tuple2<Integer, Integer> averageAssign(
			String sourceName, int consumerCount, int consumerIndex, long totalRecordCount) {
		// Requires at least one consumer, an index in [0, consumerCount), and no more consumers
		// than records so that each consumer receives at least one.
		Preconditions.checkArgument(consumerCount > 0, "Source: [" + sourceName + "], " +
				"Consumer count: " + consumerCount + " must be more than 0.");
		Preconditions.checkElementIndex(consumerIndex, consumerCount, "Source: [" + sourceName + "], " +
				"Consumer index: " + consumerIndex + " is out of range of consumer count: " + consumerCount);
		Preconditions.checkArgument(consumerCount <= totalRecordCount, "Source: [" + sourceName + "], " +
				"Consumer count: " + consumerCount + " must be more than totalRecordCount: " + totalRecordCount);

		int serverIndex = 0;
		int partitionIndex = 0;
		List<Tuple2<Integer, Integer>> assigns = new ArrayList<>(consumerCount);
		// Each consumer takes the ceiling of the remaining count over the remaining consumers, so
		// earlier consumers absorb the remainder: 10 records over 3 consumers give (0,4), then
		// ceil(6/2) gives (4,3), then ceil(3/1) gives (7,3). All assignments are computed so that
		// the running start offset is correct for the requested index.
		for (int i = 0; i < consumerCount; i++) {
			int numPartitionsToHold =
					(int) Math.ceil(totalRecordCount / (double) (consumerCount - serverIndex));
			totalRecordCount -= numPartitionsToHold;
			assigns.add(new Tuple2<>(partitionIndex, numPartitionsToHold));
			partitionIndex += numPartitionsToHold;
			serverIndex++;
		}
		// Returns (start index, count) for this consumer only; with the example above, consumer 1
		// gets (4,3).
		return assigns.get(consumerIndex);
	}

	public static List<ShardLocation> getShardLocations(HologresConnectionParam connectionParam) throws IOException {
		BlinkStore store = null;
		List<ShardLocation> shardLocationList;
		try {
			// The store is opened only for this lookup and closed on both the success and failure
			// paths.
			store = BlinkStore.get(getConf(null, connectionParam), connectionParam.getDatabase());
			Table table = store.getTable(connectionParam.getTable());
			shardLocationList = table.getShardLocations();
			store.close();
		} catch (Exception e) {
			LOG.error("Get getShardLocations store=" + connectionParam.getDatabase() + " failed");
			if (null != store) {
				store.close();
			}
			// Any failure, including a missing table, reaches the caller as an IOException
			// wrapping the cause.
			throw new IOException(e);
		}
		// A null or empty shard list is rejected after the store is already closed, so callers can
		// assume at least one shard.
		if (shardLocationList == null || shardLocationList.size() == 0) {
			throw new RuntimeException("Expecting at least one region");
		}
		return shardLocationList;
	}
}
