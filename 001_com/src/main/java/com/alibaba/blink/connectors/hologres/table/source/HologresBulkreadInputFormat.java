/*
 * Reads a Hologres table in parallel through PostgreSQL text COPY, with one input split per shard.
 * createInputSplits asks the shard locator how many shards there are. open runs a COPY of the
 * query template restricted to that split's shard and wraps the stream in a UTF-8 line reader.
 * reachedEnd reads the next line into the shared line field, and nextRecord splits that line by
 * the delimiter and converts each text field to Flink's internal form by the column's type, so
 * reachedEnd must be called before each nextRecord. close ends the connection.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.connectors.hologres.table.utils.JDBCUtils;
import com.alibaba.blink.store.client.util.ShardLocateTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.flink.api.common.io.DefaultInputSplitAssigner;
import org.apache.flink.api.common.io.RichInputFormat;
import org.apache.flink.api.common.io.statistics.BaseStatistics;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplitAssigner;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.Meter;
import org.apache.flink.metrics.MeterView;
import org.apache.flink.metrics.SimpleCounter;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericArray;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.runtime.conversion.DataStructureConverters;
import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.BooleanType;
import org.apache.flink.table.types.ByteArrayType;
import org.apache.flink.table.types.ByteType;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DateType;
import org.apache.flink.table.types.DecimalType;
import org.apache.flink.table.types.DoubleType;
import org.apache.flink.table.types.FloatType;
import org.apache.flink.table.types.IntType;
import org.apache.flink.table.types.LongType;
import org.apache.flink.table.types.RowType;
import org.apache.flink.table.types.ShortType;
import org.apache.flink.table.types.StringType;
import org.apache.flink.table.types.TimeType;
import org.apache.flink.table.types.TimestampType;
import org.apache.flink.table.types.TypeConverters;
import org.apache.flink.util.StringUtils;
import org.postgresql.PGConnection;
import org.postgresql.copy.PGCopyInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresBulkreadInputFormat extends RichInputFormat<BaseRow, HologresShardInputSplit>
		implements ResultTypeQueryable<BaseRow>, Serializable {
	private static final Logger LOG = LoggerFactory.getLogger(HologresBulkreadInputFormat.class);

	private final long SECONDS_PER_DAY = 24L * 60 * 60;
	/**
	 * Turns epoch milliseconds into whole days for DATE columns.
	 */
	private final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000;

	private final String regexSplitter;
	private final JDBCOptions options;
	private final RowType returnType;
	private ShardLocateTool tool;
	private final RichTableSchema schema;
	private final String queryTemplate;

	/**
	 * Taken from the default calendar when the format is built, and used to shift DATE values back
	 * to local midnight before they are divided into days.
	 */
	private TimeZone timezone;

	private transient Connection conn;
	private transient BufferedReader reader;
	/**
	 * Holds the line read by the latest reachedEnd, which the following nextRecord consumes.
	 */
	private transient String line;
	private transient InputStreamReader streamReader;
	private transient Meter sourceInTps;
	private transient PGCopyInputStream in;

	public HologresBulkreadInputFormat(JDBCOptions options, RichTableSchema schema, RowType returnType, String queryTemplate) {
		this.options = options;
		this.schema = schema;
		this.returnType = returnType;
		this.queryTemplate = queryTemplate;
		// The delimiter is escaped, so each one separates two fields, empty fields too.
		this.regexSplitter = "\\" + options.getDelimiter();

		this.timezone = Calendar.getInstance().getTimeZone();
	}

	@Override
	public HologresShardInputSplit[] createInputSplits(int minNumSplits) throws IOException {
		LOG.info("Creating input splits for Holo shards");
		tool = JDBCUtils.getTool(options);
		int numShards = tool.getShardLocations().size();
		HologresShardInputSplit[] splits = new HologresShardInputSplit[numShards];
		// Split i reads shard i, since its number becomes the hg_shard_id in the COPY query.
		for (int i = 0; i < numShards; i++) {
			splits[i] = new HologresShardInputSplit(i);
		}
		LOG.info("Created {} input splits for Holo shards", splits.length);
		return splits;
	}

	@Override
	public InputSplitAssigner getInputSplitAssigner(HologresShardInputSplit[] hologresShardInputSplits) {
		return new DefaultInputSplitAssigner(hologresShardInputSplits);
	}

	@Override
	public void open(HologresShardInputSplit inputSplit) throws IOException {

		// Each record marks the meter, whose rate is averaged over a 60-second window.
		Counter parserCounter = getRuntimeContext().getMetricGroup().counter("parserTps_counter", new SimpleCounter());
		sourceInTps = getRuntimeContext().getMetricGroup().meter("parserTps", new MeterView(parserCounter, 60));

		LOG.info("Opening HoloShardInputSplit {}", inputSplit.getSplitNumber());

		// Text-format COPY of the rows that belong to this split's shard
		String query = String.format(
			"COPY (%s WHERE hg_shard_id=%d) TO STDOUT WITH DELIMITER e'%s'",
			queryTemplate, inputSplit.getSplitNumber(), options.getDelimiter());

		try {
			conn = JDBCUtils.createConnection(options);
			in = new PGCopyInputStream((PGConnection) conn, query);
		} catch (SQLException throwables) {
			// SQL failures surface as an IOException that names the split.
			throw new IOException(String.format("Failed creating PGCopyInputStream for Split %d", inputSplit.getSplitNumber()));
		}
		streamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
		reader = new BufferedReader(streamReader);
	}

	@Override
	public boolean reachedEnd() throws IOException {
		// The end of the COPY output is found here, not in nextRecord, and the line read is kept
		// for nextRecord.
		return (line = reader.readLine()) == null;
	}

	@Override
	public BaseRow nextRecord(BaseRow reuse) throws IOException {
		sourceInTps.markEvent();
		// A fresh row is built on each call; reuse is not filled.
		GenericRow row = new GenericRow(returnType.getArity());

		// A limit of -1 keeps trailing empty fields, so a line ending in the delimiter still
		// yields one value per column: with delimiter | the regex is \| and "a||" gives three
		// values.
		String[] values = line.split(regexSplitter, -1);
		// Checked only when assertions are enabled; otherwise a line with too few values throws
		// ArrayIndexOutOfBoundsException in the loop below.
		assert row.getArity() == values.length;
		DataType[] types = returnType.getFieldTypes();
		for (int i = 0; i < row.getArity(); i++) {
			row.update(i, convert(types[i], values[i]));
		}

		return row;
	}

	private Object convert(DataType t, String v) {
		// Text COPY writes a SQL null as \N, for every type.
		if (v.equals("\\N")) {
			return null;
		} else if (t instanceof BooleanType) {
			return Boolean.valueOf(v);
		} else if (t instanceof ByteType) {
			return Byte.valueOf(v);
		} else if (t instanceof ShortType) {
			return Short.valueOf(v);
		} else if (t instanceof IntType) {
			return Integer.valueOf(v);
		} else if (t instanceof LongType) {
			return Long.valueOf(v);
		} else if (t instanceof FloatType) {
			return Float.valueOf(v);
		} else if (t instanceof DoubleType) {
			return Double.valueOf(v);
		} else if (t instanceof DecimalType) {
			// The decimal is rebuilt with the column's precision and scale before conversion to
			// the internal decimal form.
			DecimalType dt = (DecimalType) t;
			BigDecimal d = new BigDecimal(v);
			DecimalType decimalType = new DecimalType(dt.precision(), dt.scale());
			return new DataStructureConverters.DecimalConverter(decimalType).toInternal(d);
		} else if (t instanceof StringType) {
			return v;
		} else if (t instanceof DateType) {
			// Date.valueOf reads the text as local midnight, so getTime falls short of UTC
			// midnight by the zone offset. In a zone at UTC+8 it is 28,800,000 ms short, adding
			// the offset restores UTC midnight, and dividing by 86,400,000 gives the whole day
			// count. floor makes days before the epoch round down rather than toward zero.
			Date d = Date.valueOf(v);
			long millisUtc = d.getTime();
			Long millisLocal = millisUtc + timezone.getOffset(millisUtc);
			return Double.valueOf(Math.floor((double) millisLocal / MILLIS_PER_DAY)).intValue();
		} else if (t instanceof TimestampType) {
			// Split into the local date-time and the trailing zone offset, such as "+08" or "+05:30"
			int offsetStart = Math.max(v.lastIndexOf('+'), v.lastIndexOf('-'));
			// The offset starts at whichever of the last '+' or '-' comes later, which skips the
			// date's own hyphens; in "yyyy-MM-dd HH:mm:ss+08" that is index 19. The space becomes
			// T so that LocalDateTime.parse accepts the text.
			String datetimePart = v.substring(0, offsetStart).replace(" ", "T");
			String timezonePart = v.substring(offsetStart);
			Timestamp ts = Timestamp.from(
				ZonedDateTime.of(
					LocalDateTime.parse(datetimePart),
					ZoneId.of(timezonePart))
					.toInstant());

			return DataStructureConverters.TimestampConverter$.MODULE$.toInternal(ts);
		} else if (t instanceof TimeType) {
			Time time = Time.valueOf(v);
			return DataStructureConverters.TimeConverter$.MODULE$.toInternal(time);
		} else if (t instanceof ByteArrayType) {
			// bytea comes in its hex form, "\x" and two hex digits a byte, with the backslash
			// doubled by the text format
			return StringUtils.hexStringToByte(v.substring(3));
		} else if (t instanceof ArrayType) {
			ArrayType at = (ArrayType) t;
			DataType elementType = at.getElementType();
			// Array text is wrapped in braces, which are stripped. Elements are split on runs of
			// commas, so consecutive commas act as one separator, and each element is converted by
			// the element type.
			String prepared = v.substring(1, v.length() - 1);
			String[] values = prepared.split("\\,+");
			// The element class comes from getClassForDataType, so element types it does not list
			// throw IllegalArgumentException.
			GenericArray genericArray = new GenericArray(values.length, false, getClassForDataType(elementType));
			for (int i = 0; i < values.length; i++) {
				genericArray.setObject(i, convert(elementType, values[i]));
			}
			return genericArray;
		} else {
			throw new UnsupportedOperationException(String.format("Doesn't support reading data type %s from postgres yet", t));
		}
	}

	/**
	 * Gives the external Java class of each element type and is used only for array elements; byte
	 * arrays and nested arrays are not listed.
	 */
	private static Class<?> getClassForDataType(DataType type) {
		if (type instanceof BooleanType) {
			return Boolean.class;
		}
		if (type instanceof ByteType) {
			return Byte.class;
		}
		if (type instanceof ShortType) {
			return Short.class;
		}
		if (type instanceof IntType) {
			return Integer.class;
		}
		if (type instanceof LongType) {
			return Long.class;
		}
		if (type instanceof FloatType) {
			return Float.class;
		}
		if (type instanceof DoubleType) {
			return Double.class;
		}
		if (type instanceof DecimalType) {
			return BigDecimal.class;
		}
		if (type instanceof StringType) {
			return String.class;
		}
		if (type instanceof DateType) {
			return Date.class;
		}
		if (type instanceof TimestampType) {
			return Timestamp.class;
		}
		if (type instanceof TimeType) {
			return Time.class;
		}
		throw new IllegalArgumentException("Unsupported type " + type);
	}

	@Override
	public void close() throws IOException {
		// Closing conn also ends the copy stream opened on it in open().
		if (conn != null) {
			try {
				conn.close();
				// Cleared so that a second close does nothing.
				conn = null;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public BaseStatistics getStatistics(BaseStatistics baseStatistics) throws IOException {
		// No statistics are offered.
		return null;
	}

	@Override
	public TypeInformation getProducedType() {
		return TypeConverters.toBaseRowTypeInfo(returnType);
	}

	@Override
	public void configure(Configuration configuration) {
	}
}
