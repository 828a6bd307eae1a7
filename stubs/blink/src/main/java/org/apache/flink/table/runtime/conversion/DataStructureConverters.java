/*
 * Stand-in for the stream engine's org.apache.flink.table.runtime.conversion.DataStructureConverters
 * (not in Apache Flink 1.5.1): converts field values between their external (Java) forms and the
 * internal forms BaseRow holds.
 */
package org.apache.flink.table.runtime.conversion;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.apache.flink.api.common.typeinfo.BasicTypeInfo;
import org.apache.flink.api.common.typeinfo.SqlTimeTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.table.dataformat.BinaryString;
import org.apache.flink.table.dataformat.Decimal;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;

/**
 * Internal forms: String as BinaryString, BigDecimal as Decimal, Timestamp as Long milliseconds,
 * Date as Integer days and Time as Integer milliseconds of the day, all on the local wall clock;
 * every other type as it is.
 */
public final class DataStructureConverters {

	private static final long MILLIS_PER_DAY = 86400000L;

	private DataStructureConverters() {
	}

	public static DataStructureConverter getConverterForType(DataType type) {
		return new DataStructureConverter(((TypeInfoWrappedDataType) type).getTypeInfo());
	}

	/**
	 * Converts the values of one type; null stays null.
	 */
	public static class DataStructureConverter implements Serializable {

		private static final long serialVersionUID = 1L;

		private final TypeInformation<?> type;

		DataStructureConverter(TypeInformation<?> type) {
			this.type = type;
		}

		/**
		 * A string may come as a String or already as a BinaryString.
		 */
		public Object toInternal(Object value) {
			TimeZone tz = TimeZone.getDefault();
			if (value == null) {
				return null;
			} else if (BasicTypeInfo.STRING_TYPE_INFO.equals(type)) {
				return value instanceof BinaryString ? value : BinaryString.fromString((String) value);
			} else if (BasicTypeInfo.BIG_DEC_TYPE_INFO.equals(type)) {
				return Decimal.fromBigDecimal((BigDecimal) value);
			} else if (SqlTimeTypeInfo.TIMESTAMP.equals(type)) {
				long t = ((Timestamp) value).getTime();
				return t + tz.getOffset(t);
			} else if (SqlTimeTypeInfo.DATE.equals(type)) {
				long t = ((Date) value).getTime();
				return (int) Math.floorDiv(t + tz.getOffset(t), MILLIS_PER_DAY);
			} else if (SqlTimeTypeInfo.TIME.equals(type)) {
				long t = ((Time) value).getTime();
				return (int) Math.floorMod(t + tz.getOffset(t), MILLIS_PER_DAY);
			}
			return value;
		}

		public Object toExternal(Object value) {
			TimeZone tz = TimeZone.getDefault();
			if (value == null) {
				return null;
			} else if (BasicTypeInfo.STRING_TYPE_INFO.equals(type)) {
				return value.toString();
			} else if (BasicTypeInfo.BIG_DEC_TYPE_INFO.equals(type)) {
				return ((Decimal) value).toBigDecimal();
			} else if (SqlTimeTypeInfo.TIMESTAMP.equals(type)) {
				long t = (Long) value;
				return new Timestamp(t - tz.getOffset(t));
			} else if (SqlTimeTypeInfo.DATE.equals(type)) {
				long t = (Integer) value * MILLIS_PER_DAY;
				return new Date(t - tz.getOffset(t));
			} else if (SqlTimeTypeInfo.TIME.equals(type)) {
				long t = (Integer) value;
				return new Time(t - tz.getOffset(t));
			}
			return value;
		}
	}

	/**
	 * BigDecimal to Decimal, rounded to the type's scale.
	 */
	public static class DecimalConverter implements Serializable {

		private static final long serialVersionUID = 1L;

		private final DecimalType type;

		public DecimalConverter(DecimalType type) {
			this.type = type;
		}

		public Decimal toInternal(BigDecimal value) {
			return value == null ? null : Decimal.fromBigDecimal(value.setScale(type.scale(), java.math.RoundingMode.HALF_UP));
		}
	}

	/**
	 * Timestamp to Long milliseconds on the local wall clock.
	 */
	public static class TimestampConverter$ {

		public static final TimestampConverter$ MODULE$ = new TimestampConverter$();

		public Long toInternal(Timestamp value) {
			return (Long) new DataStructureConverter(SqlTimeTypeInfo.TIMESTAMP).toInternal(value);
		}
	}

	/**
	 * Time to Integer milliseconds of the local day.
	 */
	public static class TimeConverter$ {

		public static final TimeConverter$ MODULE$ = new TimeConverter$();

		public Integer toInternal(Time value) {
			return (Integer) new DataStructureConverter(SqlTimeTypeInfo.TIME).toInternal(value);
		}
	}
}
