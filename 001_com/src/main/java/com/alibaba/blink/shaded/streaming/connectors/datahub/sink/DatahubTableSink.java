/*
 * Adapts DatahubOutputFormat to the table API: the planner's (upsert flag, row) stream, bounded or
 * not, goes through writeUsingOutputFormat with a format built from the builder. Field names and
 * types start from the table schema and can be replaced by configure. The record type is the row
 * of these fields, and the output type pairs it with the boolean flag.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.sink;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.sinks.UpsertStreamTableSink;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * Table sink writing (upsert flag, row) pairs to a DataHub topic through a DatahubOutputFormat.
 */
public class DatahubTableSink implements UpsertStreamTableSink<Row>, BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> {

  private final DatahubOutputFormat.Builder outputFormatBuilder;
  private String[] fieldNames;
  private DataType[] fieldTypes;

  public DatahubTableSink(DatahubOutputFormat.Builder outputFormatBuilder, RichTableSchema schema) {
    this.outputFormatBuilder = outputFormatBuilder;
    this.fieldNames = schema.getColumnNames();
    this.fieldTypes = schema.getColumnTypes();
  }

  @Override
  public DataStreamSink<?> emitDataStream(DataStream<Tuple2<Boolean, Row>> dataStream) {
    // build is called anew for each emit, so each emitted stream gets its own format, sharing the
    // builder's settings.
    return dataStream.writeUsingOutputFormat(outputFormatBuilder.build()).name(getClass().getSimpleName());
  }

  @Override
  public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> boundedStream) {
    return emitDataStream(boundedStream);
  }

  /**
   * The primary key comes from the table's schema.
   */
  @Override
  public void setKeyFields(String[] keys) {
  }

  /**
   * Ignored: the output format writes upserts and drops deletes either way.
   */
  @Override
  public void setIsAppendOnly(Boolean isAppendOnly) {
  }

  @Override
  public DataType getRecordType() {
    return DataTypes.createRowTypeV2(fieldTypes, fieldNames);
  }

  @Override
  public DataType getOutputType() {
    return DataTypes.createTupleType(DataTypes.BOOLEAN, getRecordType());
  }

  @Override
  public String[] getFieldNames() {
    return fieldNames;
  }

  @Override
  public DataType[] getFieldTypes() {
    return fieldTypes;
  }

  @Override
  public TableSink<Tuple2<Boolean, Row>> configure(String[] fieldNames, DataType[] fieldTypes) {
    // configure changes this sink itself and returns it, rather than a copy.
    this.fieldNames = fieldNames;
    this.fieldTypes = fieldTypes;
    return this;
  }
}
