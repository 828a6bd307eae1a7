/*
 * Turns batches of Datahub records from one topic into rows by wrapping a DatahubParser and adding
 * the topic name as one extra header column. The constructor builds the parser from the schema's
 * header fields plus the topic-field name. open must run before eval, because it opens the parser
 * and creates the collector that eval hands to it. Each eval call first sets the topic header and
 * then parses the batch, and the inner collector forwards every parsed row to this function's own
 * collect.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.multi;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubParser;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.aliyun.datahub.client.model.RecordEntry;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.Collector;

public class DatahubMultiTopicParser extends TableFunction<BaseRow> {

  private DatahubParser parser;
  private String fromTopicField;
  private transient Collector<BaseRow> internalCollector;

  public DatahubMultiTopicParser(RichTableSchema schema, TableProperties params) {
    // The topic-field name is read under its exact key first; if that is blank, it is read under
    // the all-lowercase key, and it defaults to an empty string.
    fromTopicField = params.getString("fromTopicField", "");
    if (StringUtils.isBlank(fromTopicField)) {
      fromTopicField = params.getString("fromTopicField".toLowerCase(), "");
    }
    List<String> headerFields = new LinkedList<>(schema.getHeaderFields());
    // The name is appended even when it is empty, so the parser always gets one more header field
    // than the schema declares.
    headerFields.add(fromTopicField);
    parser = new DatahubParser(null, SourceUtils.toRowTypeInfo(schema.getResultRowType()), headerFields, params);
  }

  @Override
  public void open(FunctionContext context) {
    parser.open(context);
    internalCollector = new InternalCollector();
  }

  @Override
  public void close() {
    parser.close();
  }

  @Override
  public DataType getResultType(Object[] arguments, Class[] argTypes) {
    return new TypeInfoWrappedDataType(parser.getProducedType());
  }

  public void eval(String topic, List<RecordEntry> records) {
    if (fromTopicField != null) {
      // This header value is replaced on every call, so rows from each batch carry the topic
      // passed with that batch.
      parser.setExternalHeaders(fromTopicField, topic);
    }
    parser.parseAndCollect(records, internalCollector);
  }

  private class InternalCollector implements Collector<BaseRow> {
    @Override
    public void collect(BaseRow out) {
      // Routes each row to the enclosing TableFunction's collect, which emits it as this
      // function's output.
      DatahubMultiTopicParser.this.collect(out);
    }

    @Override
    public void close() {
    }
  }
}
