/*
 * Describes a MetaQ table source through a fluent builder. Optional calls record the start
 * position, tag, delimiters, encoding, length-check and debug settings, unit name and a collector
 * class name as named properties. A collector instance is kept in its own field instead. build()
 * returns a ConnectorSource with no fields of its own; it hands back this builder and derives its
 * row type from the builder's schema each time it is asked.
 */
package com.alibaba.blink.streaming.connectors.api.metaq;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * A builder class for {@link TableSource}.
 */
public class MetaQSourceBuilder extends SourceBuilderBase {

	MetaQSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	MetaQSourceBuilder setProperty(String key, Object v) {
		properties.put(key, v);
		return this;
	}

	public MetaQSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	/**
	 * Writes the same startTime key as optionalStartTime, as text in the pattern yyyy-MM-dd
	 * HH:mm:ss, so the two calls set one property. SimpleDateFormat uses the JVM's default time
	 * zone, so the same millisecond value gives different text on hosts in different zones. A
	 * formatter is created for each call, which avoids sharing a SimpleDateFormat, since that
	 * class is not thread-safe.
	 */
	public MetaQSourceBuilder optionalStartTimeMs(long startTimeMs) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return setProperty("startTime", simpleDateFormat.format(new Date(startTimeMs)));
	}

	public MetaQSourceBuilder optionalStartMessageOffset(long startMessageOffset) {
		return setProperty("startMessageOffset", startMessageOffset);
	}

	public MetaQSourceBuilder optionalTag(String tag) {
		return setProperty("tag", tag);
	}

	public MetaQSourceBuilder optionalLineDelimiter(String lineDelimiter) {
		return setProperty("lineDelimiter", lineDelimiter);
	}

	public MetaQSourceBuilder optionalFieldDelimiter(String fieldDelimiter) {
		return setProperty("fieldDelimiter", fieldDelimiter);
	}

	public MetaQSourceBuilder optionalEncoding(String encoding) {
		return setProperty("encoding", encoding);
	}

	public MetaQSourceBuilder optionalLengthCheck(String lengthCheck) {
		return setProperty("lengthCheck", lengthCheck);
	}

	public MetaQSourceBuilder optionalColumnErrorDebug(String columnErrorDebug) {
		return setProperty("columnErrorDebug", columnErrorDebug);
	}

	public MetaQSourceBuilder optionalUnitName(String unitName) {
		return setProperty("unitName", unitName);
	}

	/**
	 * This sets a collector object directly, whereas optionalSourceCollectorClass only records a
	 * class name as a property; both can be set on the same builder.
	 */
	public MetaQSourceBuilder optionalSourceCollector(SourceCollector sc) {
		this.sourceCollector = sc;
		return this;
	}

	public MetaQSourceBuilder optionalSourceCollectorClass(String sc) {
		return setProperty("sourceCollectorClass", sc);
	}

	@Override
	public String getType() {
		return "metaq";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return MetaQSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				return DataTypes.createRowTypeV2(MetaQSourceBuilder.this.schema.getFieldTypes(), MetaQSourceBuilder.this.schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "METAQ_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}

		};
	}
}
