/*
 * Defines the read-only view of a column schema, together with three nested enums that translate
 * column types, struct types and index sort orders between this library, the protobuf
 * ColumnSchemaModel enums and NiagaraDataType ids. Its default methods describe a plain,
 * non-nullable column that is neither shard, pk nor partition. Column overrides all of them. Each
 * enum's fromString uppercases its input and hands it to valueOf, so an unknown name throws
 * IllegalArgumentException.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.protobuf.generated.ColumnSchemaModel;
import com.alibaba.niagara.common.NiagaraDataType;

/**
 * 描述一列字段的 Schema 信息
 */
@InterfaceAudience.Public
public interface ColumnSchema {
  /**
   * 获取列 Id
   * @return 列 Id
   */
  int getColumnId();

  /**
   * 获取列名
   * @return 列名
   */
  String getName();

  /**
   * 获取列类型
   * @return 列类型
   */
  Type getType();

  /**
   * 获取结构类型
   * @return 结构类型
   */
  default StructType getStructType() {
    // Implementations that support arrays must override this; the default reports a plain column.
    return StructType.NORMAL;
  }

  /**
   * 获取合成类型。
   * 表结构是非普通类型时，类型需要使用合成类型来表示
   * 例如 Array 需要表示为 ARRAY<INT64>
   * @return 合成类型
   */
  String getCompositeType();

  /**
   * 获取类型参数
   * @return 类型参数
   */
  TypeParameter getTypeParameter();

  /**
   * 该列是否 shard 列
   * @return 是否 shard 列
   */
  default boolean isShard() {
    return false;
  }

  /**
   * 获取该列描述信息
   * @return 该列描述信息
   */
  String getDescription();

  /**
   * 该列是否 Pk 列
   * @return 是否 Pk 列
   */
  default boolean isPk() {
    return false;
  }

  /**
   * 该列是否 Partition 列
   * @return 是否 Partition 列
   */
  default boolean isPartition() {
    return false;
  }

  /**
   * 该列是否可空
   * 如果是复合类型，该接口表示整个结构是否可空 (outer null)
   * @return 该列是否可空
   */
  default boolean isNullable() {
    // The default is not nullable, the opposite of Column's constructor default.
    return false;
  }

  /**
   * Pairs each constant with its protobuf ColumnType and a lowercase name that toString returns;
   * BOOL maps to the protobuf BOOLEAN value.
   */
  enum Type {
    INT8(ColumnSchemaModel.ColumnType.INT8, "int8"),
    INT16(ColumnSchemaModel.ColumnType.INT16, "int16"),
    INT32(ColumnSchemaModel.ColumnType.INT32, "int32"),
    INT64(ColumnSchemaModel.ColumnType.INT64, "int64"),
    STRING(ColumnSchemaModel.ColumnType.STRING, "string"),
    BOOL(ColumnSchemaModel.ColumnType.BOOLEAN, "bool"),
    FLOAT(ColumnSchemaModel.ColumnType.FLOAT, "float"),
    DOUBLE(ColumnSchemaModel.ColumnType.DOUBLE, "double"),
    BINARY(ColumnSchemaModel.ColumnType.BINARY, "binary"),
    TIMESTAMP(ColumnSchemaModel.ColumnType.TIMESTAMP, "timestamp"),
    DECIMAL(ColumnSchemaModel.ColumnType.DECIMAL, "decimal"),
    DATE(ColumnSchemaModel.ColumnType.DATE, "date");

    private final ColumnSchemaModel.ColumnType columnType;
    private final String name;

    Type(ColumnSchemaModel.ColumnType columnType, String name) {
      this.columnType = columnType;
      this.name = name;
    }

    /**
     * Matching is case-insensitive on the constant name: "int64" gives INT64, while "boolean"
     * throws because the constant is BOOL. A null input gives null, not an exception.
     */
    public static Type fromString(String name) {
      if (name == null) {
        return null;
      } else {
        return valueOf(name.toUpperCase());
      }
    }

    public static Type from(ColumnSchemaModel.ColumnType type) {
      switch (type) {
        case BINARY:
          return BINARY;
        case STRING:
          return STRING;
        case BOOLEAN:
          return BOOL;
        case INT8:
          return INT8;
        case INT16:
          return INT16;
        case INT32:
          return INT32;
        case INT64:
          return INT64;
        case FLOAT:
          return FLOAT;
        case DOUBLE:
          return DOUBLE;
        case TIMESTAMP:
          return TIMESTAMP;
        case DECIMAL:
          return DECIMAL;
        case DATE:
          return DATE;
        default:
          throw new IllegalArgumentException("The provided data type doesn't map" +
              " to know any known one: " + type.getDescriptorForType().getFullName());
      }
    }

    /**
     * Works on the Niagara type id. TIMESTAMP and DATE64 both give TIMESTAMP, and DATE32 gives
     * DATE. A LIST recurses into its first child, so a list of INT32 gives INT32 and the list
     * wrapper is lost from the result.
     */
    public static Type from(NiagaraDataType.Type type) {
      switch (type.getId()) {
        case BINARY:
          return BINARY;
        case STRING:
          return STRING;
        case BOOL:
          return BOOL;
        case INT8:
          return INT8;
        case INT16:
          return INT16;
        case INT32:
          return INT32;
        case INT64:
          return INT64;
        case FLOAT:
          return FLOAT;
        case DOUBLE:
          return DOUBLE;
        case TIMESTAMP:
        case DATE64:
          return TIMESTAMP;
        case DATE32:
          return DATE;
        case LIST:
          return ColumnSchema.Type.from(type.getChildren(0));
        case DECIMAL:
          return DECIMAL;
        default:
          throw new IllegalArgumentException("The provided data type doesn't map" +
              " to know any known one: " + type.getDescriptorForType().getFullName());
      }
    }

    /**
     * Inverse mapping for all twelve constants, with DATE becoming DATE32 and TIMESTAMP becoming
     * TIMESTAMP. A Niagara DATE64 therefore goes to TIMESTAMP and comes back as TIMESTAMP, not
     * DATE64.
     */
    public static NiagaraDataType.Type.Id to(Type type) {
      switch (type) {
        case BINARY:
          return NiagaraDataType.Type.Id.BINARY;
        case STRING:
          return NiagaraDataType.Type.Id.STRING;
        case BOOL:
          return NiagaraDataType.Type.Id.BOOL;
        case INT8:
          return NiagaraDataType.Type.Id.INT8;
        case INT16:
          return NiagaraDataType.Type.Id.INT16;
        case INT32:
          return NiagaraDataType.Type.Id.INT32;
        case INT64:
          return NiagaraDataType.Type.Id.INT64;
        case FLOAT:
          return NiagaraDataType.Type.Id.FLOAT;
        case DOUBLE:
          return NiagaraDataType.Type.Id.DOUBLE;
        case TIMESTAMP:
          return NiagaraDataType.Type.Id.TIMESTAMP;
        case DECIMAL:
          return NiagaraDataType.Type.Id.DECIMAL;
        case DATE:
          return NiagaraDataType.Type.Id.DATE32;
        default:
          throw new IllegalArgumentException("The provided data type doesn't map" +
            " to know any known one: " + type.name);
      }
    }

    public ColumnSchemaModel.ColumnType getColumnType() {
      return columnType;
    }

    public String getName() {
      return name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Tells a single-valued column apart from an array column; Column uses ARRAY to force
   * non-nullability and to build the composite type string.
   */
  enum StructType {
    NORMAL(ColumnSchemaModel.Column.StructType.NORMAL, "normal"),
    ARRAY(ColumnSchemaModel.Column.StructType.ARRAY, "array");

    private final ColumnSchemaModel.Column.StructType structType;
    private final String name;

    StructType(ColumnSchemaModel.Column.StructType structType, String name) {
      this.structType = structType;
      this.name = name;
    }

    /**
     * A null name gives null, and other names match the constant names without regard to case.
     */
    public static StructType fromString(String name) {
      if (name == null) {
        return null;
      } else {
        return valueOf(name.toUpperCase());
      }
    }
  }

  /**
   * Sort direction of an index column, paired with the protobuf IndexSort value.
   */
  enum Sort {
    DESC(ColumnSchemaModel.IndexColumn.IndexSort.DESC, "desc"),
    ASC(ColumnSchemaModel.IndexColumn.IndexSort.ASC, "asc");

    private final ColumnSchemaModel.IndexColumn.IndexSort indexSort;
    private final String name;

    Sort(ColumnSchemaModel.IndexColumn.IndexSort indexSort, String name) {
      this.indexSort = indexSort;
      this.name = name;
    }

    public static Sort fromString(String name) {
      if (name == null) {
        // Unlike the other fromString methods, a null name defaults to ASC instead of returning
        // null.
        return ASC;
      } else {
        return valueOf(name.toUpperCase());
      }
    }

    /**
     * Maps the two protobuf sort values one to one; any other value throws
     * IllegalArgumentException.
     */
    public static Sort from(ColumnSchemaModel.IndexColumn.IndexSort pkSort) {
      switch (pkSort) {
        case DESC:
          return DESC;
        case ASC:
          return ASC;
        default:
          throw new IllegalArgumentException("The provided data type doesn't map" +
              " to know any known one: " + pkSort.getDescriptorForType().getFullName());
      }
    }

    public ColumnSchemaModel.IndexColumn.IndexSort getIndexSort() {
      return indexSort;
    }

    public String getName() {
      return name;
    }
  }
}
