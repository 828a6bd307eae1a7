package com.alibaba.blink.connectors.hologres.table.sink;

import java.math.BigDecimal;

import org.apache.flink.table.types.ArrayType;
import org.apache.flink.table.types.ByteArrayType;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.RowType;
import org.apache.flink.types.Row;

/**
 * Renders a row's fields as PostgreSQL CSV values for COPY ... CSV: NULL is empty and unquoted; a
 * value that is empty or holds any character other than letters, digits, space and "-.:+_" is
 * quoted, with quotes doubled (the delimiter is never one of those characters). byte[] is written
 * in bytea hex ("\x0a1b"), an array as an array literal ("{1,2}", elements quoted as needed).
 */
public class RowSerializationUtil {

    public static String[] rowToStringArray(Row row, RowType rowType) {
        return rowToStringArray(row, rowType.getFieldTypes());
    }

    public static String[] rowToStringArray(Row row, DataType[] types) {
        String[] values = rowToTextArray(row, types);
        for (int i = 0; i < types.length; i++) {
            // Tests the field, not its text, so a null field stays an empty unquoted value while
            // an empty string becomes "" and is not read back as NULL.
            values[i] = row.getField(i) == null ? "" : csvQuote(values[i]);
        }
        return values;
    }

    /**
     * The fields as plain text, unquoted, as the store hashes a key to locate its shard; NULL is
     * empty.
     */
    public static String[] rowToTextArray(Row row, DataType[] types) {
        String[] values = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = row.getField(i);
            // The result has one entry per type; the row must have at least that many fields.
            values[i] = value == null ? "" : toText(value, types[i]);
        }
        return values;
    }

    private static String toText(Object value, DataType type) {
        if (type instanceof ByteArrayType) {
            StringBuilder sb = new StringBuilder("\\x");
            for (byte b : (byte[]) value) {
                // A negative byte prints as its unsigned value: {10, -1} gives \x0aff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } else if (type instanceof ArrayType) {
            // Quoting is applied twice: an array holding "a b" becomes {"a b"} here and {""a b""}
            // in quotes after csvQuote.
            StringBuilder sb = new StringBuilder("{");
            Object[] elements = (Object[]) value;
            for (int i = 0; i < elements.length; i++) {
                sb.append(i > 0 ? "," : "");
                if (elements[i] == null) {
                    // Only a null element is written as bare NULL; the text "null" in any case is
                    // quoted by the check below.
                    sb.append("NULL");
                } else {
                    String text = toText(elements[i], ((ArrayType) type).getElementType());
                    // an element is quoted unless it is a plain word or number
                    sb.append(text.matches("[A-Za-z0-9.:+_-]+") && !text.equalsIgnoreCase("NULL")
                        ? text : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                }
            }
            return sb.append("}").toString();
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent form: 1E+3 is written as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    private static String csvQuote(String text) {
        // The empty text is quoted so COPY does not read it as NULL.
        if (!text.isEmpty() && text.matches("[A-Za-z0-9 .:+_-]+")) {
            return text;
        }
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }
}
