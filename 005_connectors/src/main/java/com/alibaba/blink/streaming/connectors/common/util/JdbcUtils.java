/*
 * Builds parameterized SQL text for insert, replace, delete and
 * insert-with-update-on-duplicate-key statements from a row schema, and binds Flink Row fields to
 * the matching PreparedStatement placeholders. A statement builder and its binder must be given
 * the same schema and key list, because placeholders follow schema field order or primary-key list
 * order and the binders fill them in that same order. The file also renders rows as SQL literal
 * text for callers that assemble statements as plain strings, using the two per-thread date
 * formatters. Field-count mismatches and unsupported value types are reported through the nested
 * error enum and its exception helper.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import com.alibaba.blink.streaming.connector.hbase.utils.ByteSerializer;
import com.alibaba.blink.streaming.connectors.common.exception.BlinkRuntimeException;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.types.Row;

/**
 * Util for Jdbc, execution sql for Mysql.
 */
public class JdbcUtils {
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance through
     * ThreadLocal; this pattern renders timestamps to whole seconds and drops any fraction.
     */
    public static ThreadLocal<SimpleDateFormat> dfTimeStamp = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    public static ThreadLocal<SimpleDateFormat> dfDate = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    public static String getDbName(String spec) throws MalformedURLException {
        String[] parts = spec.split("//", 2);
        URL url = new URL("http://" + parts[1]);

        String[] pathSegments = url.getPath().split("/");

        return pathSegments[pathSegments.length - 1];
    }

    /**
     * Emits one placeholder per schema field in field order, e.g. fields a,b into table t give
     * "INSERT INTO t (a,b) values (?,?)", which setReplaceStatement fills in the same order.
     */
    public static String getInsertSql(RowTypeInfo columns, String table) {
        String[] columnList = columns.getFieldNames();
        String[] questionMark = new String[columnList.length];
        for (int j = 0; j < columnList.length; j++) {
            questionMark[j] = "?";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(table).append(" (");
        sb.append(StringUtils.join(columnList, ","));
        sb.append(") values (");
        sb.append(StringUtils.join(questionMark, ","));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same layout as getInsertSql but with REPLACE INTO, so the same binder fills it.
     */
    public static String getReplaceSql(RowTypeInfo columns, String table) {
        String[] columnList = columns.getFieldNames();
        String[] questionMark = new String[columnList.length];
        for (int j = 0; j < columnList.length; j++) {
            questionMark[j] = "?";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("REPLACE INTO ").append(table).append(" (");
        sb.append(StringUtils.join(columnList, ","));
        sb.append(") values (");
        sb.append(StringUtils.join(questionMark, ","));
        sb.append(")");
        return sb.toString();
    }

    /**
     * Joins one " name = ? " condition per key with AND, e.g. keys id,ts on t give "DELETE FROM t
     * WHERE id = ? AND ts = ? ". setDeleteStatement binds the key values in this same list order.
     */
    public static String getDeleteSql(List<String> primaryKeys, String table) {
        String[] condition = new String[primaryKeys.size()];
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(table).append(" WHERE");
        for (int i = 0; i < condition.length; i++) {
            condition[i] = " " + primaryKeys.get(i) + " = ? ";
        }

        sb.append(StringUtils.join(condition, "AND"));

        return sb.toString();
    }

    /**
     * Defaults to wrapping the table and column names in backquotes.
     */
    public static String getDuplicateUpdateSql(RowTypeInfo columns, List<String> excludeKeys, String table) {
        return getDuplicateUpdateSql(columns, excludeKeys, table, true);
    }

    public static String getDuplicateUpdateSql(RowTypeInfo columns, List<String> excludeKeys, String table, Boolean includeBackQuote) {
        String[] columnList = columns.getFieldNames();

        String[] colnames = new String[columnList.length];
        String[] questionMark = new String[columnList.length];
        String[] equalsExpression;
        // Excluded keys get no update expression, so the array is sized by subtracting their
        // count; this requires every excluded key to be one of the schema fields.
        if (null != excludeKeys && excludeKeys.size() != 0) {
            equalsExpression = new String[columnList.length - excludeKeys.size()];
        } else {
            equalsExpression = new String[columnList.length];
        }

        int i = 0;
        for (int j = 0; j < columnList.length; j++) {
            colnames[j] = includeBackQuote ? "`" + columnList[j] + "`" : "" + columnList[j] + "";
            questionMark[j] = "?";
            // i counts only the kept columns, so the update expressions stay packed at the front.
            // Example: fields id,name,v with excludeKeys [id] on t give "INSERT INTO `t`
            // (`id`,`name`,`v`) values (?,?,?) ON DUPLICATE KEY UPDATE name= values(name),v=
            // values(v)". The update expressions use bare names even when quoting is on.
            if (null == excludeKeys || !excludeKeys.contains(columnList[j])) {
                equalsExpression[i] = columnList[j] + "= values(" + columnList[j] + ")";
                i++;
            }
        }

        StringBuilder sb = new StringBuilder();

        if (includeBackQuote) {
            sb.append("INSERT INTO `").append(table).append("` (");
        } else {
            sb.append("INSERT INTO ").append(table).append(" (");
        }
        sb.append(StringUtils.join(colnames, ","));
        sb.append(") values (");
        sb.append(StringUtils.join(questionMark, ","));
        sb.append(") ON DUPLICATE KEY UPDATE ");
        sb.append(StringUtils.join(equalsExpression, ","));
        return sb.toString();
    }

    /**
     * Picks the typed setter from obj's runtime class, with index as the 1-based JDBC parameter
     * position. null is bound through setObject without a type hint. Any other class, such as Byte
     * or byte[], throws a BlinkRuntimeException that carries the index and the class name.
     */
    public static void setStatementData(PreparedStatement statement, int index, Object obj) throws SQLException {
        if (obj == null) {
            statement.setObject(index, null);
        } else if (obj instanceof Integer) {
            statement.setInt(index, (int) obj);
        } else if (obj instanceof BigDecimal) {
            statement.setBigDecimal(index, (BigDecimal) obj);
        } else if (obj instanceof String) {
            statement.setString(index, obj.toString());
        } else if (obj instanceof Boolean) {
            statement.setBoolean(index, (boolean) obj);
        } else if (obj instanceof Double) {
            statement.setDouble(index, (double) obj);
        } else if (obj instanceof Float) {
            statement.setFloat(index, (float) obj);
        } else if (obj instanceof Long) {
            statement.setLong(index, (long) obj);
        } else if (obj instanceof Short) {
            statement.setShort(index, (short) obj);
        } else if (obj instanceof java.sql.Date) {
            statement.setDate(index, (java.sql.Date) obj);
        } else if (obj instanceof Time) {
            statement.setTime(index, (Time) obj);
        } else if (obj instanceof Timestamp) {
            statement.setTimestamp(index, (Timestamp) obj);
        } else {
            throw JdbcUtilsExceptionUtil.getBlinkException(
                    JdbcUtilsError.JDBC_UTILS_DATATYPE_UNCOMPATIABLE,
                    Integer.toString(index),
                    obj.getClass().toString()
            );
        }
    }

    /**
     * Binds every row field to parameters 1..arity in field order, which matches the
     * one-placeholder-per-field statements from getInsertSql, getReplaceSql and
     * getDuplicateUpdateSql. A null row binds nothing. A row whose field count differs from the
     * schema throws before any parameter is set.
     */
    public static void setReplaceStatement(PreparedStatement statement, Row row, RowTypeInfo columns) throws SQLException {
        if (row != null) {
            if (row.getArity() != columns.getArity()) {
                throw JdbcUtilsExceptionUtil.getBlinkException(
                        JdbcUtilsError.JDBC_UTILS_COLUMNS_MISMATCH,
                        Integer.toString(row.getArity()),
                        Integer.toString(columns.getArity()));
            }
            // JDBC parameters are 1-based, so index stays one ahead of i.
            int index = 1;

            for (int i = 0; i < row.getArity(); ++i) {
                setStatementData(statement, index, row.getField(i));
                index++;
            }
        }
    }

    /**
     * Update statements have the same placeholder layout as replace statements, so binding is
     * delegated unchanged.
     */
    public static void setUpdateStatement(PreparedStatement statement,
                                          Row row, RowTypeInfo columns) throws SQLException {
        setReplaceStatement(statement, row, columns);
    }

    /**
     * Binds only the primary-key values, looking each key up by name in the schema. Parameter i+1
     * gets the key at list position i, which matches getDeleteSql when it is built from the same
     * list.
     */
    public static void setDeleteStatement(PreparedStatement statement, Row row,
                                          RowTypeInfo columns, List<String> primaryKeys) throws SQLException {
        if (row != null) {
            if (row.getArity() != columns.getArity()) {
                throw JdbcUtilsExceptionUtil.getBlinkException(
                        JdbcUtilsError.JDBC_UTILS_COLUMNS_MISMATCH,
                        Integer.toString(row.getArity()),
                        Integer.toString(columns.getArity())
                );
            }
            for (int i = 0; i < primaryKeys.size(); ++i) {
                Object obj = row.getField(columns.getFieldIndex(primaryKeys.get(i)));
                setStatementData(statement, i + 1, obj);
            }
        }
    }

    /**
     * Renders a value as a single-quoted SQL string literal: backslashes are doubled, single
     * quotes doubled, and double quotes prefixed with a backslash, while null becomes the bare
     * word null. Example: it's "a\b" becomes 'it''s \"a\\b\"'. Backslashes are handled first, so
     * the ones added before double quotes are not doubled again.
     */
    public static String toMysqlField(Object o) {
        if (null == o) {
            return "null";
        }

        String str = o.toString();

        if (str.indexOf("\\") >= 0) {
            // replaceAll uses regex and replacement syntax, so this pattern matches one backslash
            // and the replacement writes two.
            str = str.replaceAll("\\\\", "\\\\\\\\");
        }

        if (str.indexOf("'") >= 0) {
            str = str.replace("'", "''");
        }

        if (str.indexOf("\"") >= 0) {
            str = str.replaceAll("\"", "\\\\\"");
        }

        return "'" + str + "'";
    }

    /**
     * Turns each field into SQL literal text, choosing the form from the declared schema type
     * rather than the runtime class. Strings and byte arrays are quoted, numbers are reparsed as
     * double or long, booleans become 1 or 0, dates and timestamps become quoted formatted
     * strings, and null becomes null. Example: (7, "x", true, null) typed int, string, boolean,
     * string gives ["7", "'x'", "1", "null"].
     */
    public static String[] writeFormat(RowTypeInfo rowTypeInfo, Row row) {

        String[] output = new String[row.getArity()];

        rowTypeInfo.getFieldNames();
        rowTypeInfo.getFieldTypes();

        for (int i = 0; i < row.getArity(); i++) {
            Object value = row.getField(i);
            // Value kinds without a case below, such as V_Time, reach the default branch and fail.
            ByteSerializer.ValueType colType = ByteSerializer.getTypeIndex(rowTypeInfo.getTypeAt(i).getTypeClass());

            try {
                if (value == null) {
                    output[i] = "null";
                    continue;
                }

                switch (colType) {
                    case V_ByteArray:
                        // The bytes are decoded with the platform default charset before quoting.
                        value = toMysqlField(new String((byte[]) value));
                        break;
                    case V_String:
                        value = toMysqlField(value);
                        break;

                    case V_Double:
                    case V_BigDecimal:
                    case V_Float:
                        // Float and BigDecimal pass through Double, so large values print in
                        // exponent form such as 1.0E10, and BigDecimal digits beyond double
                        // precision are lost.
                        value = Double.parseDouble("" + value);
                        break;
                    case V_BigInteger:
                    case V_Long:
                    case V_Integer:
                    case V_Short:
                    case V_Byte:
                        // BigInteger values outside the long range throw NumberFormatException
                        // here, which the catch below wraps.
                        value = Long.parseLong("" + value);
                        break;
                    case V_Boolean:
                        // The char '1' or '0' becomes the text 1 or 0 through the string
                        // concatenation below.
                        value = (boolean) value ? '1' : '0';
                        break;
                    case V_Timestamp:
                        value = "'" + dfTimeStamp.get().format((Timestamp) value) + "'";
                        break;
                    case V_Date:
                        value = "'" + dfDate.get().format((Date) value) + "'";
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type index " + colType);
                }
                output[i] = ("" + value);
            } catch (Exception e) {
                // Every cast, parse or type failure is rethrown as an unchecked RuntimeException
                // with an empty message and the original cause.
                throw new RuntimeException("", e);
            }
        }

        return output;
    }

    /**
     * Renders only the primary-key columns as "name = literal" strings, using the same literal
     * rules as writeFormat, in schema field order rather than set order. A null key value is an
     * error. Example: schema id,name,v, keys {id,name} and row (5, "a", 2.0) give ["id = 5", "name
     * = 'a'"].
     */
    public static Object[] deleteFormat(RowTypeInfo rowTypeInfo, Row row, Set<String> primaryKeys) {
        Object[] output = new Object[primaryKeys.size()];
        String[] fieldNames = rowTypeInfo.getFieldNames();
        int keyIndex = 0;

        for (int i = 0; i < row.getArity(); i++) {

            String colName = fieldNames[i];
            if (!primaryKeys.contains(colName)) {
                continue;
            }
            Object value = row.getField(i);
            ByteSerializer.ValueType colType = ByteSerializer.getTypeIndex(rowTypeInfo.getTypeAt(i).getTypeClass());

            try {
                if (value == null) {
                    // Thrown inside the try, so it surfaces wrapped in the outer RuntimeException.
                    throw new RuntimeException("Primary key:" + colName + " is null!");
                }
                switch (colType) {
                    case V_String:
                        value = toMysqlField(value);
                        break;
                    case V_ByteArray:
                        value = toMysqlField(new String((byte[]) value));
                        break;
                    case V_Byte:
                    case V_Short:
                    case V_BigInteger:
                    case V_Long:
                    case V_Integer:
                        value = Long.parseLong("" + value);
                        break;
                    case V_BigDecimal:
                    case V_Float:
                    case V_Double:
                        value = Double.parseDouble("" + value);
                        break;
                    case V_Boolean:
                        value = (boolean) value ? '1' : '0';
                        break;
                    case V_Timestamp:
                        value = "'" + dfTimeStamp.get().format((Timestamp) value) + "'";
                        break;
                    case V_Date:
                        value = "'" + dfDate.get().format((Date) value) + "'";
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type index " + colType);
                }
                output[keyIndex] = (colName + " = " + value);
                keyIndex++;
            } catch (Exception e) {
                throw new RuntimeException("", e);
            }
        }
        // Fails when some key name is not a schema field, because fewer entries were filled than
        // the array holds.
        if (keyIndex != primaryKeys.size()) {
            throw new RuntimeException("values of primary key: " + keyIndex
                    + " != primary key num: " + primaryKeys.size());
        }
        return output;
    }

    /**
     * Concatenates the string form of each key value in list order, writing null as "null" and
     * using no separator, e.g. keys id,region with values 12 and null give "12null".
     */
    public static String constructDupKey(Row row, RowTypeInfo rowTypeInfo, List<String> pkFields) {
        String dupKey = "";
        for (String field:pkFields) {
            dupKey = dupKey + (row.getField(rowTypeInfo.getFieldIndex(field)) == null ? "null" : row.getField(rowTypeInfo.getFieldIndex(field)).toString());
        }
        return dupKey;
    }

    /**
     * 异常工具类
     */
    public static class JdbcUtilsExceptionUtil {

        /**
         * MessageFormat fills the error's {0} and {1} placeholders from infos in order, and the
         * numeric code is taken from the error.
         */
        public static BlinkRuntimeException getBlinkException(
                JdbcUtilsError error, String... infos) {
            String message = MessageFormat.format(error.getMessage(), (Object[]) infos);
            return new BlinkRuntimeException(error.getCode(), message);
        }

        /**
         * Same as the overload above, but keeps t as the cause.
         */
        public static BlinkRuntimeException getBlinkException(
                JdbcUtilsError error, Throwable t, String... infos) {
            String message = MessageFormat.format(error.getMessage(), (Object[]) infos);
            return new BlinkRuntimeException(error.getCode(), message, t);
        }
    }

    /**
     * Each constant pairs a numeric code with a MessageFormat pattern. COLUMNS_MISMATCH is filled
     * with the row field count and then the schema column count. DATATYPE_UNCOMPATIABLE is filled
     * with the 1-based parameter index and then the value's class.
     */
    public enum JdbcUtilsError {
        JDBC_UTILS_COLUMNS_MISMATCH(822303, "系统错误-内部错误: 记录字段数（{0}）与模式列数（{1}）不符"),
        JDBC_UTILS_DATATYPE_UNCOMPATIABLE(822304, "系统错误-内部错误: 记录的第{0}个字段(从1开始计数)的数据类型{1}不兼容");
        private int code;
        private String message;

        JdbcUtilsError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
