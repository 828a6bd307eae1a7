/*
 * Turns Flink field values into Hologres Cell objects for the sink. The four-argument entry point
 * handles array columns first, either by splitting delimited text or by walking an Object array,
 * and parses each element from its text by the column's element type. Decimal columns come next
 * and use the column's scale. Every other value goes to the DataType switch, which casts the Java
 * object directly. createGet reuses that switch to build string cells for primary-key lookups.
 */
package com.alibaba.blink.connectors.hologres.table.sink.row.converter;

import com.alibaba.blink.store.client.Array;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.TypeParameter;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class HologresRowUtils {

    /**
     * 86,400,000 ms, one day.
     */
    public static final long ONE_DAY_IN_MILLIES = 24L * 60 * 60 * 1000;

    /**
     * Builds one string cell per key value, in list order; an empty list gives an empty list, and
     * a null value gives a string cell holding null.
     */
    public static List<Cell> createGet(List<String> pkValues){
        return IntStream.range(0, pkValues.size())
                        .mapToObj(i -> getHologresValueByType(pkValues.get(i), DataType.String))
                        .collect(Collectors.toList());
    }

    /**
     * The column's ColumnSchema is checked for ARRAY and then DECIMAL, and only other columns fall
     * through to the Flink DataType; hologresType must not be null, since its methods are called
     * first.
     */
    public static Cell getHologresValueByType(Object value, DataType dataType, ColumnSchema hologresType, String arrayDelimiter) {
        if (hologresType.getStructType().equals(ColumnSchema.StructType.ARRAY)) {
            if(null == value){
                return Cell.ofArray(null);
            }

            Array<Cell> arrayCellList = new Array<>();
            // A string value is split by the delimiter; any other non-null value is cast to
            // Object[], so other collection types end in a ClassCastException.
            if (value instanceof String) {
                // Deal with string
                // like 'a,b,c' with arrayDelimiter ','
                String stringValue = String.valueOf(value);
                if (stringValue.length() == 0) {
                    return Cell.ofArray(arrayCellList);
                } else {
                    // The delimiter is quoted, so it matches as literal text. Trailing empty pieces
                    // are dropped, so "a,b," gives two elements.
                    String[] arrayObject = stringValue.split(Pattern.quote(arrayDelimiter));
                    for (String cell : arrayObject) {
                        // cell is statically a String, so this calls the String overload directly
                        // and each piece is parsed by the column's element type.
                        arrayCellList.add(getHologresValueByType(cell, hologresType.getType()));
                    }

                    return Cell.ofArray(arrayCellList);
                }
            } else {
                // Deal with array of objects
                // like Array of String ['aa', 'bb','cc'], Array of Integer [1,2,3]
                Object[] arrayObject = (Object[]) value;
                for (Object obj : arrayObject) {
                    // Each element goes through String.valueOf and is then parsed from that text,
                    // so an Integer 3 becomes "3" and then an INT32 cell holding 3.
                    arrayCellList.add(getHologresValueByType(obj, hologresType.getType()));
                }

                return Cell.ofArray(arrayCellList);
            }
        }

        // TODO: whether to match precision and scale with argument hologresType
        if (hologresType.getType().equals(ColumnSchema.Type.DECIMAL)) {
            // The scale comes from the column's declared type, not from the value; the Flink
            // DataType is not consulted for decimal columns.
            TypeParameter.DecimalTypeParameters decimalTypeParameters =
                    (TypeParameter.DecimalTypeParameters) hologresType.getTypeParameter();
            int scale = decimalTypeParameters.getScale();
            return Cell.ofDecimal((BigDecimal) value, scale);
        }

        // As for other normal types,
        return getHologresValueByType(value, dataType);


    }

    private static Cell getHologresValueByType(Object value, ColumnSchema.Type type) {
        return getHologresValueByType(String.valueOf(value), type);
    }

    /**
     * Parses array element text by the Hologres element type. DATE text must hold a whole day
     * count and TIMESTAMP text a long, since they are read with Integer.valueOf and Long.valueOf.
     * Numeric text that does not parse throws NumberFormatException, while BOOL gives true only
     * for "true" in any letter case.
     */
    private static Cell getHologresValueByType(String value, ColumnSchema.Type type) {
        switch (type) {
            case STRING:
                return Cell.ofString(value);
            case INT8:
                return Cell.ofInt8(Byte.valueOf(value));
            case INT16:
                return Cell.ofInt16(Short.valueOf(value));
            case INT32:
                return Cell.ofInt32(Integer.valueOf(value));
            case DATE:
                return Cell.ofDate(Integer.valueOf(value));
            case INT64:
                return Cell.ofInt64(Long.valueOf(value));
            case FLOAT:
                return Cell.ofFloat(Float.valueOf(value));
            case DOUBLE:
                return Cell.ofDouble(Double.valueOf(value));
            case BOOL:
                return Cell.ofBoolean(Boolean.valueOf(value));
            case TIMESTAMP:
                return Cell.ofTimestamp(Long.valueOf(value));
            default:
                throw new IllegalArgumentException("Unknown blink store type: " + type);
        }
    }

    /**
     * Casts the value to the Java class that matches its Flink DataType, so the object must
     * already be that class or a ClassCastException follows; in each case a null becomes a typed
     * null cell.
     */
    public static Cell getHologresValueByType(Object value, DataType dataType) {
        switch (dataType) {
            case ByteArray:
                if(null == value){
                    return Cell.ofBinary(null);
                }
                return Cell.ofBinary((byte[]) value);
            case String:
                if(null == value){
                    return Cell.ofString(null);
                }
                return Cell.ofString(value.toString());
            case Byte:
                if(null == value){
                    return Cell.ofInt8(null);
                }
                return Cell.ofInt8((Byte) value);
            case Short:
                if(null == value){
                    return Cell.ofInt16(null);
                }
                return Cell.ofInt16(((Short) value));
            case Integer:
                if(null == value){
                    return Cell.ofInt32(null);
                }
                return Cell.ofInt32(((Integer) value));
            case Long:
                if(null == value){
                    return Cell.ofInt64(null);
                }
                return Cell.ofInt64((Long) value);
            case Float:
                if(null == value){
                    return Cell.ofFloat(null);
                }
                return Cell.ofFloat((Float) value);
            case Double:
                if(null == value){
                    return Cell.ofDouble(null);
                }
                return Cell.ofDouble((Double) value);
            case Boolean:
                if(null == value){
                    return Cell.ofBoolean(null);
                }
                return Cell.ofBoolean((Boolean) value);
            case Timestamp: {
                if(null == value){
                    return Cell.ofTimestamp(null);
                }
                return Cell.ofTimestamp(((Timestamp) value).getTime());
            }
            // Time is written as a timestamp cell holding the milliseconds from Time.getTime.
            case Time: {
                if(null == value){
                    return Cell.ofTimestamp(null);
                }
                return Cell.ofTimestamp(((Time) value).getTime());
            }
            case Date: {
                if(null == value){
                    return Cell.ofDate(null);
                }
                // Whole days since the epoch of the date's calendar day in the local zone, where
                // java.sql.Date keeps its midnight.
                long dateValue = ((Date) value).toLocalDate().toEpochDay();
                // toEpochDay returns a long, and the cast gives the int day count that Cell.ofDate
                // takes; the day after the epoch day gives 1.
                return Cell.ofDate((int) dateValue);
            }
            default:
                throw new IllegalArgumentException("Unknown blink store type: " + dataType);
        }
    }

}
