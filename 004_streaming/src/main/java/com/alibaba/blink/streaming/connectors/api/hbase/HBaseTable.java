/*
 * Describes an HBase table as an ordered list of SQL columns: one row-key column, plus columns
 * that are each bound to a family:qualifier pair. Each add call appends one SQLColumn, so column
 * positions follow call order. Non-key columns also record their pair in familyMap, for duplicate
 * checks, and are mapped by SQL name and by position to an HBaseQualifier. Duplicate pairs or
 * names and unsupported types are rejected before any state changes. columns() refuses to return a
 * schema until a key has been added.
 */
package com.alibaba.blink.streaming.connectors.api.hbase;

import com.alibaba.blink.streaming.connector.hbase.utils.ByteSerializer;
import com.alibaba.blink.streaming.connectors.api.catalog.AbstractSQLTable;
import com.alibaba.blink.streaming.connectors.api.catalog.PrimaryKey;
import com.alibaba.blink.streaming.connectors.api.catalog.SQLColumn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

/**
 * <code>
 *  final HBaseTable sqlTable = new HBaseTable(SOURCE_HBASE_TABLE);
    sqlTable.addKey(QUERY_KEY, String.class)
    .addColumn(FAMILY1, Q_NAME, ID, String.class)
    .addColumn(FAMILY2, Q_EMAIL, EMAIL, String.class)
    .addColumn(FAMILY2, QUALIFIER_MEMBER_KIND, MEMBER_KIND, Integer.class)
    .addColumn(FAMILY3, QUALIFIER_COMMENT, COMMENT, String.class);
    sqlTable.setCharset(CHARSET_UTF8); // optional
 * </code>
 */
public class HBaseTable extends AbstractSQLTable implements PrimaryKey, Serializable {
    /**
     * Columns in call order, key included; each column's position here is the index used by
     * sqlColumnIdx2Qualifier.
     */
    final List<SQLColumn> sqlColumns = new ArrayList<>();
    String charset = "UTF-8";
    /**
     * -1 means no key has been added yet; columns() rejects that state.
     */
    int keyIndex = -1;
    String keyName = null;

    @Deprecated
    Class<?> keyType = null;

    TypeInformation<?> keyTypeInfo = null;

    /**
     * Maps each family to its qualifiers and is used only to detect a repeated family:qualifier
     * pair; the LinkedHashMap keeps families in first-use order.
     */
    Map<String, Set<String>> familyMap = new LinkedHashMap<>();
    /**
     * Every SQL column name taken so far, the key's name included, used to reject duplicate names.
     */
    Set<String> sqlColumnNames = new HashSet<>();

    /**
     * Both maps stay null until the first non-key column is added, and the key column never gets
     * an entry in either.
     */
    LinkedHashMap<String, HBaseQualifier> sqlColumnName2Qualifier;
    LinkedHashMap<Integer, HBaseQualifier> sqlColumnIdx2Qualifier;

    public HBaseTable(String tableName) {
        super(tableName);
    }

    /**
     * use this constructor, user should guarantee the order of columns is the same order as method-call, which means
     * rowkey is the first column and the other columns are in the same order as {@link HBaseTable#addColumn(String, String, String, TypeInformation)}.
     */
    @Deprecated
    public HBaseTable(String tableName, String rowKeyName, Class<?> key) {
        super(tableName);
        this.keyIndex = 0;
        this.keyName = rowKeyName;
        this.keyType = key;
        addSqlColumn(rowKeyName, key);
        this.sqlColumnNames.add(rowKeyName);
    }

    /**
     * The key lands at index 0 because no column exists yet when the constructor runs.
     */
    public HBaseTable(String tableName, String rowKeyName, TypeInformation<?> key) {
        super(tableName);
        this.keyIndex = 0;
        this.keyName = rowKeyName;
        this.keyType = key.getTypeClass();
        this.keyTypeInfo = key;
        addSqlColumn(rowKeyName, key);
        this.sqlColumnNames.add(rowKeyName);
    }

    /**
     * @deprecated Use {@link this#addKey(String, TypeInformation)} instead
     *
     * add rowKey, this call should be the First Call
     */
    @Deprecated
    public HBaseTable addKey(String rowKeyName, Class<?> key) {
        // The key takes the position it is added at: after two addColumn calls, keyIndex becomes
        // 2.
        this.keyIndex = sqlColumns.size();
        this.keyName = rowKeyName;
        this.keyType = key;
        // also add sql columns
        addSqlColumn(rowKeyName, key);
        this.sqlColumnNames.add(rowKeyName);
        return this;
    }

    public HBaseTable addKey(String rowKeyName, TypeInformation<?> key) {
        this.keyIndex = sqlColumns.size();
        this.keyName = rowKeyName;
        // Keeps the raw class alongside the TypeInformation so getKeyType works for both addKey
        // variants.
        this.keyType = key.getTypeClass();
        this.keyTypeInfo = key;
        // also add sql columns
        addSqlColumn(rowKeyName, key);
        this.sqlColumnNames.add(rowKeyName);
        return this;
    }

    public HBaseTable addStringColumn(String family, String qualifier, String sqlColumnName) {
        // Shorthand that binds a column with the STRING type.
        return addColumn(family, qualifier, sqlColumnName, Types.STRING);
    }

    /**
     * Add hbase qualifier column for this table.
     *
     * @param family     column family
     * @param qualifier  column qualifier
     * @param type       user specified class type
     * @return {@link HBaseTable} itself
     */
    @Deprecated
    public HBaseTable addColumn(String family, String qualifier, String sqlColumnName, Class<?> type) {
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(family), "family name should not be empty!");
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(qualifier), "qualifier name should not be empty!");
        Preconditions.checkNotNull(type, "type class should not be empty!");
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(sqlColumnName), "sqlColumnName should not be empty!");

        // A column is rejected if either its family:qualifier pair or its SQL name is already
        // taken. The row key's name counts as taken.
        if (qualifierExist(family, qualifier) || this.sqlColumnNames.contains(sqlColumnName)) {
            throw new IllegalArgumentException("duplicate column: " + family + ":" + qualifier + " as " + sqlColumnName);
        }
        if (!ByteSerializer.isSupportedType(type)) {
            throw new IllegalArgumentException("unsupported type of column: " + family + ":" + qualifier + " found: " + type);
        }
        Set<String> qualifierList = this.familyMap.get(family);
        if (null == qualifierList) {
            qualifierList = new HashSet<>();
        }
        qualifierList.add(qualifier);
        this.familyMap.put(family, qualifierList);
        this.sqlColumnNames.add(sqlColumnName);

        SQLColumn sqlColumn = addSqlColumn(sqlColumnName, type);
        this.addSqlColumn2QualifierMapping(sqlColumn, new HBaseQualifier(family, qualifier, sqlColumnName, type));
        return this;
    }

    public HBaseTable addColumn(String family, String qualifier, String sqlColumnName, TypeInformation<?> type) {
        // All argument checks run before any field changes, so a rejected call leaves the table as
        // it was.
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(family), "family name should not be empty!");
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(qualifier), "qualifier name should not be empty!");
        Preconditions.checkNotNull(type, "type class should not be empty!");
        Preconditions.checkArgument(!StringUtils.isNullOrWhitespaceOnly(sqlColumnName), "sqlColumnName should not be empty!");

        if (qualifierExist(family, qualifier) || this.sqlColumnNames.contains(sqlColumnName)) {
            throw new IllegalArgumentException("duplicate column: " + family + ":" + qualifier + " as " + sqlColumnName);
        }
        // Support is judged on the TypeInformation's class, as in the Class overload.
        if (!ByteSerializer.isSupportedType(type.getTypeClass())) {
            throw new IllegalArgumentException("unsupported type of column: " + family + ":" + qualifier + " found: " + type);
        }
        // The first column of a family creates that family's qualifier set.
        Set<String> qualifierList = this.familyMap.get(family);
        if (null == qualifierList) {
            qualifierList = new HashSet<>();
        }
        qualifierList.add(qualifier);
        this.familyMap.put(family, qualifierList);
        this.sqlColumnNames.add(sqlColumnName);

        // The column must be appended before the mapping call, because that call takes its index
        // from the current end of sqlColumns.
        SQLColumn sqlColumn = addSqlColumn(sqlColumnName, type);
        this.addSqlColumn2QualifierMapping(sqlColumn, new HBaseQualifier(family, qualifier, sqlColumnName, type));
        return this;
    }

    void addSqlColumn2QualifierMapping(SQLColumn sqlColumn, HBaseQualifier hBaseQualifier) {
        if (null == this.sqlColumnName2Qualifier) {
            this.sqlColumnName2Qualifier = new LinkedHashMap<>();
        }
        if (null == this.sqlColumnIdx2Qualifier) {
            this.sqlColumnIdx2Qualifier = new LinkedHashMap<>();
        }
        this.sqlColumnName2Qualifier.put(sqlColumn.columnName, hBaseQualifier);
        // Position of the column that was just appended: after a key and two columns, the second
        // column maps to index 2.
        int currentIdx = this.sqlColumns.size() - 1;
        this.sqlColumnIdx2Qualifier.put(currentIdx, hBaseQualifier);
    }

    /**
     * Appends to the end without any duplicate check; callers check for duplicates first.
     */
    SQLColumn addSqlColumn(String sqlColumnName, TypeInformation<?> type) {
        SQLColumn sqlColumn = makeColumn(sqlColumnName, type);
        this.sqlColumns.add(sqlColumn);
        return sqlColumn;
    }
    @Deprecated
    SQLColumn addSqlColumn(String sqlColumnName, Class<?> type) {
        SQLColumn sqlColumn = makeColumn(sqlColumnName, type);
        this.sqlColumns.add(sqlColumn);
        return sqlColumn;
    }

    /**
     * Returns false for a family that has not been seen, so a qualifier name may repeat across
     * different families.
     */
    boolean qualifierExist(String family, String qualifier) {
        if (null != this.familyMap && this.familyMap.containsKey(family)) {
            return this.familyMap.get(family).contains(qualifier);
        }
        return false;
    }

    public HBaseQualifier getQualifierBySqlColumnName(String sqlColumnName) {
        // Returns null for the key's name or for a name that was never added.
        return sqlColumnName2Qualifier.get(sqlColumnName);
    }

    /**
     * The index counts the key column too, so with the key added first, index 0 gives null and
     * index 1 gives the first qualifier.
     */
    public HBaseQualifier getQualifierBySqlColumnIndex(int columnIdx) {
        return sqlColumnIdx2Qualifier.get(columnIdx);
    }

    /**
     * Only stored here; UTF-8 remains the value unless this is called.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return this.charset;
    }

    @Override
    public String[] primaryKey() {
        // Always a one-element array, whose element is null if no key has been added.
        return new String[]{this.keyName};
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public String getKeyName() {
        return keyName;
    }

    public Class<?> getKeyType() {
        return keyType;
    }

    @Override
    public List<SQLColumn> columns() {
        // sqlColumns is final and always set, so this check always runs and throws
        // IllegalArgumentException until keyIndex is set.
        if (null != sqlColumns) {
            Preconditions.checkArgument(keyIndex > -1, "HBase Table should have exactly one key.");
        }
        return this.sqlColumns;
    }

    public TableStats getTableStats() {
        return null;
    }

    /**
     * One column's binding to a family:qualifier pair, with its SQL name and type; the fields are
     * public and can be changed after construction.
     */
    public static class HBaseQualifier implements Serializable {
        public String family;
        public String qualifier;
        public String sqlColumnName;

        public TypeInformation<?> qType;

        @Deprecated
        public Class<?> type;

        public HBaseQualifier(String family, String qualifier, String sqlColumnName, TypeInformation<?> type) {
            this.family = family;
            this.qualifier = qualifier;
            this.sqlColumnName = sqlColumnName;
            // This constructor fills both type fields, keeping the Class in step with the
            // TypeInformation.
            this.type = type.getTypeClass();
            this.qType = type;
        }

        @Deprecated
        public HBaseQualifier(String family, String qualifier, String sqlColumnName, Class<?> type) {
            this.family = family;
            this.qualifier = qualifier;
            this.sqlColumnName = sqlColumnName;
            this.type = type;
        }

        /**
         * Leaves both type and qType null.
         */
        public HBaseQualifier(String family, String qualifier, String sqlColumnName) {
            this.family = family;
            this.qualifier = qualifier;
            this.sqlColumnName = sqlColumnName;
        }

        @Override
        public String toString() {
            // Shows qType when it is set and otherwise falls back to the Class type.
            return "HBaseQualifier{" +
                    "family='" + family + '\'' +
                    ", qualifier='" + qualifier + '\'' +
                    ", sqlColumnName='" + sqlColumnName + '\'' +
                    ", type=" + (qType == null ? type : qType) +
                    '}';
        }
    }
}
