/*
 * Maps each DataHub tuple record to a GenericRow in the table's column order, taking header
 * columns from a map filled by setExternalHeaders and every other column from the record field of
 * the same name. open must run first: it creates that header map and one internal-format converter
 * per column, both transient and so null after deserialization. Each raw value is first coerced to
 * the column's Java class by toExternal and then converted to Flink's internal form.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub.input;

import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.aliyun.datahub.client.model.RecordEntry;
import com.aliyun.datahub.client.model.TupleRecordData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.runtime.conversion.DataStructureConverters;
import org.apache.flink.table.runtime.conversion.DataStructureConverters.DataStructureConverter;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.util.Collector;

/**
 * Turns DataHub tuple records into rows of the table: a column takes the record's field of the same
 * name, a header field the value set by {@link #setExternalHeaders}. DataHub TIMESTAMP values are
 * microseconds.
 */
public class DatahubParser implements Serializable {

  private final RowTypeInfo rowTypeInfo;
  /**
   * Copied in the constructor so later changes to the caller's list do not alter which columns
   * read headers.
   */
  private final List<String> headerFields;
  private transient Map<String, String> externalHeaders;
  private transient DataStructureConverter[] converters;

  public DatahubParser(String tableName, RichTableSchema schema, TableProperties properties) {
    this(tableName, SourceUtils.toRowTypeInfo(schema.getResultRowType()), schema.getHeaderFields(), properties);
  }

  public DatahubParser(String tableName, RowTypeInfo rowTypeInfo, List<String> headerFields, TableProperties properties) {
    this.rowTypeInfo = rowTypeInfo;
    this.headerFields = new ArrayList<>(headerFields);
  }

  public void open(FunctionContext context) {
    externalHeaders = new HashMap<>();
    converters = new DataStructureConverter[rowTypeInfo.getArity()];
    for (int i = 0; i < converters.length; i++) {
      // Converter i matches column i of rowTypeInfo, so parseAndCollect can index both by the same
      // position.
      converters[i] = DataStructureConverters.getConverterForType(new TypeInfoWrappedDataType(rowTypeInfo.getTypeAt(i)));
    }
  }

  public void close() {
  }

  public TypeInformation<BaseRow> getProducedType() {
    TypeInformation<?>[] types = new TypeInformation<?>[rowTypeInfo.getArity()];
    for (int i = 0; i < types.length; i++) {
      types[i] = rowTypeInfo.getTypeAt(i);
    }
    return new BaseRowTypeInfo(types, rowTypeInfo.getFieldNames());
  }

  public void setExternalHeaders(String name, String value) {
    // A later call with the same name overwrites the value, and every record parsed after that
    // gets the new value.
    externalHeaders.put(name, value);
  }

  public void parseAndCollect(List<RecordEntry> records, Collector<BaseRow> out) {
    String[] names = rowTypeInfo.getFieldNames();
    for (RecordEntry record : records) {
      TupleRecordData data = (TupleRecordData) record.getRecordData();
      GenericRow row = new GenericRow(names.length);
      for (int i = 0; i < names.length; i++) {
        // A header column whose name was never set reads as null.
        Object value = headerFields.contains(names[i]) ? externalHeaders.get(names[i]) : data.getField(names[i]);
        row.update(i, converters[i].toInternal(toExternal(value, rowTypeInfo.getTypeAt(i).getTypeClass())));
      }
      out.collect(row);
    }
  }

  private static Object toExternal(Object value, Class<?> type) {
    // Null and values already of the column class pass through unchanged; the remaining branches
    // narrow a Number or rebuild from text.
    if (value == null || type.isInstance(value)) {
      return value;
    } else if (type == String.class) {
      return value.toString();
    } else if (type == Integer.class) {
      return ((Number) value).intValue();
    } else if (type == Short.class) {
      return ((Number) value).shortValue();
    } else if (type == Byte.class) {
      return ((Number) value).byteValue();
    } else if (type == Float.class) {
      return ((Number) value).floatValue();
    } else if (type == BigDecimal.class) {
      return new BigDecimal(value.toString());
    } else if (type == Timestamp.class) {
      // DataHub microseconds become milliseconds by dividing by 1000, so 1,500,000 becomes 1,500;
      // the value must be a Long.
      return new Timestamp((Long) value / 1000);
    }
    // Reached for any other column class the value is not already an instance of, such as Long or
    // Double.
    throw new IllegalArgumentException("Cannot read " + value.getClass().getName() + " as " + type.getName());
  }
}
