/*
 * Collects TT sink settings into an inherited property map and schema, then turns them into a
 * table sink. The same-package constructor fills schema, topic and access key; callers then chain
 * optional setters that each write one key. build returns an anonymous sink that reads the schema
 * lazily and hands back this builder from getSinkBuilder, so later builder changes remain visible
 * to it.
 */
package com.alibaba.blink.streaming.connectors.api.tt;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.sdk.ConnectorSink;
import org.apache.flink.table.sdk.SinkBuilder;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.types.Row;

public class TTSinkBuilder extends SinkBuilderBase<Row> {

	/**
	 * Package-private, so only same-package code such as the constructor can replace the schema.
	 */
	TTSinkBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	TTSinkBuilder setProperty(String key, Object value) {
		properties.put(key, value);
		return this;
	}

	public TTSinkBuilder optionalRetryTimeout(long value) {
		return setProperty("retryTimeout", value);
	}

	public TTSinkBuilder optionalRetryInterval(long value) {
		return setProperty("retryInterval", value);
	}

	public TTSinkBuilder optionalBatchSize(int value) {
		return setProperty("batchSize", value);
	}

	public TTSinkBuilder optionalFlushInterval(long value) {
		return setProperty("flushInterval", value);
	}

	public TTSinkBuilder optionalFieldDelimiter(String value) {
		return setProperty("fieldDelimiter", value);
	}

	public TTSinkBuilder optionalLineDelimiter(String value) {
		return setProperty("lineDelimiter", value);
	}

	public TTSinkBuilder optionalEncoding(String encoding) {
		return setProperty("encoding", encoding);
	}

	public TTSinkBuilder optionalAsyncwrite(boolean asyncwrite) {
		return setProperty("asyncwrite", asyncwrite);
	}

	public TTSinkBuilder optionalHashFields(String hashFields) {
		return setProperty("hashFields", hashFields);
	}

	public TTSinkBuilder optionalPartitionBy(String partitionBy) {
		return setProperty("partitionBy", partitionBy);
	}

	public TTSinkBuilder optionalShuffleEmptyKey(boolean shuffleEmptyKey) {
		return setProperty("shuffleEmptyKey", shuffleEmptyKey);
	}

	/**
	 * Stores the converter object itself in an inherited field rather than in the property map;
	 * optionalConverterClass instead records a class name as a string.
	 */
	public TTSinkBuilder optionalConverter(RowConverter value){
		converter = value;
		return this;
	}

	public TTSinkBuilder optionalConverterClass(String value){
		return setProperty("converterClass", value);
	}

	@Override
	public String getType() {
		return "tt";
	}

	@Override
	public TableSink<Row> build() {
		return new ConnectorSink<Row>() {
			// Stay null until configure is called; each getter below then falls back to the
			// builder's schema.
			private TypeInformation<?>[] types;
			private String[] names;

			@Override
			public SinkBuilder getSinkBuilder() {
				return TTSinkBuilder.this;
			}

			@Override
			public TypeInformation<Row> getOutputType(){
				// Only types decides the fallback here, so names and types from configure are used
				// together once types is set.
				if(types == null){
					return new RowTypeInfo(schema.getFieldTypes(), schema.getFieldNames());
				}
				return new RowTypeInfo(types, names);
			}

			@Override
			public TableSink<Row> configure(String[] names, TypeInformation<?>[] types) {
				this.types = types;
				this.names = names;
				return this;
			}

			@Override
			public String[] getFieldNames(){
				if(names == null){
					return schema.getFieldNames();
				}
				return names;
			}

			@Override
			public TypeInformation<?>[] getFieldTypes(){
				if(types == null){
					return schema.getFieldTypes();
				}
				return types;
			}
		};
	}
}
