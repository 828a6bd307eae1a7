/*
 * Collects source settings for the "swift" type into the inherited properties map, schema and
 * source collector, and build() wraps the builder in a ConnectorSource. SwiftSourceConstructor
 * sets the schema, topic and swiftZk. The public optional* methods add read and consumption tuning
 * values. The returned source builds its row type from the builder's schema on each call, keeping
 * the schema's field order.
 */
package com.alibaba.blink.streaming.connectors.api.swift;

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

public class SwiftSourceBuilder extends SourceBuilderBase<Row> {

	SwiftSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	/**
	 * Package-private, so outside code can set only the properties exposed by the optional*
	 * methods.
	 */
	SwiftSourceBuilder setProperty(String property, Object value) {
		properties.put(property, value);
		return this;
	}

	public SwiftSourceBuilder optionalReadBufferSize(int readBufferSize) {
		return setProperty("readBufferSize", readBufferSize);
	}

	public SwiftSourceBuilder optionalConsumptionRequestMaxBytes(int consumptionRequestMaxBytes) {
		return setProperty("consumptionRequestMaxBytes", consumptionRequestMaxBytes);
	}

	public SwiftSourceBuilder optionalOneRequestReadCount(int oneRequestReadCount) {
		return setProperty("oneRequestReadCount", oneRequestReadCount);
	}

	/**
	 * The earliest time when to consume from, in the format of yyyy-MM-dd HH:mm:ss.
	 */
	public SwiftSourceBuilder optionalStartTime(String startTime) {
		return setProperty("startTime", startTime);
	}

	/**
	 * The earliest time when to consume from.
	 */
	public SwiftSourceBuilder optionalStartTimeMs(long startTimeMs) {
		// A new formatter is created on each call, so no formatter instance is shared between
		// callers. It uses the JVM's default time zone, so the same millisecond value gives
		// different strings on hosts in different zones. For example, 0 becomes 1970-01-01
		// 00:00:00 only under UTC.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Writes the same "startTime" key as optionalStartTime, so whichever of the two is called
		// last wins.
		return setProperty("startTime", dt.format(new Date(startTimeMs)));
	}

	public SwiftSourceBuilder optionalPayGroupCount(int payGroupCount) {
		return setProperty("payGroupCount", payGroupCount);
	}

	/**
	 * Held as a field, not as a property.
	 */
	public SwiftSourceBuilder optionalSourceCollector(SourceCollector sourceCollector) {
		this.sourceCollector = sourceCollector;
		return this;
	}

	@Override
	public String getType() {
		return "swift";
	}

	@Override
	public TableSource<Row> build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return SwiftSourceBuilder.this;
			}

			@Override
			public TypeInformation<Row> getReturnType() {
				// Built fresh on every call, so a schema set after build() is still reflected.
				return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "SWIFT_SOURCE";
			}
		};
	}
}
