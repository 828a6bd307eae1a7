/*
 * Collects TT source settings into an inherited property map and schema and turns them into a
 * table source. The same-package constructor sets topic, access id, access key and schema;
 * optional setters each add one key, with the two start-time setters writing the same key. build
 * returns an anonymous source that hands back this builder and derives its row type from the
 * schema on every call.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.sdk.ConnectorSource;
import org.apache.flink.table.sdk.SourceBuilder;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.types.Row;

public class TTSourceBuilder extends SourceBuilderBase<Row> {

	/**
	 * Package-private; getReturnType dereferences this schema, so it has to be set before that
	 * call.
	 */
	TTSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	TTSourceBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public TTSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the JVM default time zone, dropping
	 * sub-second precision, and stores the text under the same startTime key used by
	 * optionalStartTime.
	 */
	public TTSourceBuilder optionalStartTimeMs(long startTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return setProperty("startTime", dateFormat.format(new Date(startTime)));
	}

	public TTSourceBuilder optionalLineDelimiter(String lineDelimiter) {
		return setProperty("lineDelimiter", lineDelimiter);
	}

	public TTSourceBuilder optionalFieldDelimiter(String fieldDelimiter) {
		return setProperty("fieldDelimiter", fieldDelimiter);
	}

	public TTSourceBuilder optionalEncoding(String encoding) {
		return setProperty("encoding", encoding);
	}

	public TTSourceBuilder optionalLengthCheck(String lengthCheck) {
		return setProperty("lengthcheck", lengthCheck);
	}

	public TTSourceBuilder optionalColumnErrorDebug(boolean columnErrDebug) {
		return setProperty("columnErrorDebug", columnErrDebug);
	}

	public TTSourceBuilder optionalRouter(String router) {
		return setProperty("router", router);
	}

	/**
	 * Keeps the collector object in an inherited field, not in the property map;
	 * optionalSourceCollectorClass records a class name string instead.
	 */
	public TTSourceBuilder optionalSourceCollector(SourceCollector collector) {
		sourceCollector = collector;
		return this;
	}

	public TTSourceBuilder optionalSourceCollectorClass(String collectorClass) {
		return setProperty("sourceCollectorClass", collectorClass);
	}

	@Override
	public String getType() {
		return "tt";
	}

	@Override
	public TableSource<Row> build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return TTSourceBuilder.this;
			}

			@Override
			public TypeInformation<Row> getReturnType() {
				return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "TT_SOURCE";
			}
		};
	}
}
