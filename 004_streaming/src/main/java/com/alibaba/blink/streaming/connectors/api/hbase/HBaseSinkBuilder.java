/*
 * Collects HBase sink settings as keyed properties, plus a schema and an optional row converter,
 * in fields inherited from SinkBuilderBase, and then builds a table sink from them. Every setter
 * returns this same builder so calls can be chained. The built sink reports its field names and
 * types from the schema until configure supplies its own.
 */
package com.alibaba.blink.streaming.connectors.api.hbase;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SinkBuilderBase;
import com.alibaba.blink.streaming.connectors.common.util.RowConverter;

import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sqlgen.ConnectorSink;
import org.apache.flink.table.sqlgen.SinkBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

public class HBaseSinkBuilder extends SinkBuilderBase<Row> {

	/**
	 * Package-private, so only code in this package, such as HBaseSinkConstructor, can attach the
	 * schema.
	 */
	HBaseSinkBuilder withSchema(Schema schema){
		this.schema = schema;
		return this;
	}

	/**
	 * Stores the value under its key, so a later call with the same key replaces the earlier
	 * value.
	 */
	HBaseSinkBuilder setProperty(String key,Object value){
		this.properties.put(key, value);
		return this;
	}

	public HBaseSinkBuilder optionalColumnFamily(String cf){
		return this.setProperty("columnFamily", cf);
	}

	public HBaseSinkBuilder optionalColumnMapping(String cm){
		return this.setProperty("columnMapping", cm);
	}

	public HBaseSinkBuilder optionalAsync(boolean async){
		return this.setProperty("async", async);
	}

	public HBaseSinkBuilder optionalUnsafe(boolean unsafe){
		return this.setProperty("unsafe", unsafe);
	}


	public HBaseSinkBuilder optionalConverter(RowConverter converter){
		this.converter = converter;
		return this;
	}

	@Override
	public String getType() {
		return "hbase";
	}

	@Override
	public TableSink<Row> build() {
		// The anonymous sink reads schema through the enclosing builder whenever it is asked, so a
		// withSchema call made after build still changes what it reports.
		return new ConnectorSink<Row>() {
			private DataType[] types;
			private String[] names;
			@Override
			public SinkBuilder getSinkBuilder() {
				return HBaseSinkBuilder.this;
			}

			@Override
			public DataType getOutputType() {
				// Until configure has run, types is null and the output row type comes from the
				// schema.
				if(types == null){
					return DataTypes.createRowTypeV2(schema.getFieldTypes(),schema.getFieldNames());
				}
				return DataTypes.createRowTypeV2(types,names);
			}

			@Override
			public TableSink<Row> configure(String[] names, DataType[] types) {
				// Updates this sink and returns it, rather than making a new sink per
				// configuration.
				this.types = types;
				this.names = names;
				return this;
			}

			@Override
			public String[] getFieldNames() {
				if(names ==null){
					return schema.getFieldNames();
				}
				return names;
			}

			@Override
			public DataType[] getFieldTypes() {
				if(types == null){
					return schema.getFieldTypes();
				}
				return types;
			}
		};
	}
}
