/*
 * Describes one column of a table schema and implements ColumnSchema. Every constructor ends in
 * the six-argument one, which rejects a null or invalid name and a null type, fills in defaults
 * and settles nullability. After construction, the fluent setters assign the column id and mark
 * the column as shard, primary key or partition; marking any of these clears nullability. Equality
 * and hashing use the name, type, struct type, description and the pk, shard and nullable flags
 * only.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * 描述一列字段的 Schema 信息
 */
@InterfaceAudience.Public
public class Column implements ColumnSchema {
  /**
   * Stays -1 until setColumnId is called; it takes no part in equals or hashCode.
   */
  private int columnId = -1;
  private String name;
  private Type type;
  private String description;
  private StructType structType;
  private TypeParameter typeParameter;
  /**
   * The initial true is always overwritten by the constructor; only the shard, pk and partition
   * setters change it afterwards.
   */
  private boolean isNullable = true;
  private boolean isShard = false;
  private boolean isPk = false;
  private boolean isPartition = false;

  /**
   * Constructor
   * @param name column name
   * @param type column type
   * @param isNullable if null, the column is nullable
   * @param description description for column
   * @param structType struct type for column
   */
  public Column(String name, Type type,
      Boolean isNullable, String description, StructType structType) {
    this(name, type, isNullable, description, structType, null);
  }

  /**
   * Constructor
   * @param name column name
   * @param type column type
   * @param isNullable if null, the column is nullable
   * @param description description for column
   * @param structType struct type for column
   * @param typeParameter type parameter be used for parametrized types
   */
  public Column(String name, Type type, Boolean isNullable, String description,
                StructType structType, TypeParameter typeParameter) {
    // A null name throws NullPointerException here, and a name that fails SchemaHelper.isValidName
    // throws IllegalArgumentException on the next statement.
    this.name = Preconditions.checkNotNull(name, "name should not be null");
    Preconditions.checkArgument(SchemaHelper.isValidName(name), "columnName " +
        name + " is not valid pattern");
    this.type = Preconditions.checkNotNull(type, "type should not be null");
    this.description = description != null ? description : "";
    this.structType = structType != null ? structType : StructType.NORMAL;
    // Array columns are never nullable; for other struct types a null argument counts as nullable.
    // For example, ARRAY with TRUE gives false, and NORMAL with null gives true.
    this.isNullable = this.structType != StructType.ARRAY &&
        (isNullable == null || isNullable);
    this.typeParameter = typeParameter;
  }

  public Column(String name, Type type, String description) {
    // Builds a nullable NORMAL column with no type parameter.
    this(name, type, true, description, StructType.NORMAL);
  }

  public Column(String name, Type type, String description,
      StructType structType, Boolean isNullable) {
    // The same values as the five-argument constructor, taken in a different order, with
    // isNullable last.
    this(name, type, isNullable, description, structType);
  }

  @Override
  public int getColumnId() {
    return columnId;
  }

  public Column setColumnId(int columnId) {
    this.columnId = columnId;
    return this;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public StructType getStructType() {
    return structType;
  }

  @Override
  public String getCompositeType() {
    // Uses the enum constant name, not the lowercase name field, so an INT64 array column gives
    // "ARRAY<INT64>" and a plain one gives "INT64".
    if (structType == StructType.ARRAY) {
      return "ARRAY<" + type.name() + ">";
    } else {
      return type.name();
    }
  }

  @Override
  public TypeParameter getTypeParameter() {
    return typeParameter;
  }

  @Override
  public boolean isShard() {
    return isShard;
  }

  /**
   * Passing true also makes the column non-nullable; passing false leaves nullability as it is, so
   * a cleared flag is never set back to true. setPk and setPartition follow the same rule.
   */
  public Column setShard(boolean shard) {
    isShard = shard;
    if (isShard) {
      isNullable = false;
    }
    return this;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean isPk() {
    return isPk;
  }

  public Column setPk(boolean pk) {
    isPk = pk;
    if (isPk) {
      isNullable = false;
    }
    return this;
  }

  @Override
  public boolean isPartition() {
    return isPartition;
  }

  public Column setPartition(boolean partition) {
    isPartition = partition;
    if (isPartition) {
      isNullable = false;
    }
    return this;
  }

  @Override
  public boolean isNullable() {
    return isNullable;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a plain Column.
    if (o != null && getClass() == o.getClass()) {
      Column column = (Column) o;

      if (isPk != column.isPk) {
        return false;
      }
      if (isShard != column.isShard) {
        return false;
      }
      if (!name.equals(column.name)) {
        return false;
      }
      if (type != column.type) {
        return false;
      }
      if (structType != column.structType) {
        return false;
      }
      if (isNullable != column.isNullable) {
        return false;
      }
      // description is never null after construction, so this null branch only matters for the
      // compared object's field.
      return description != null ? description.equals(column.description) : column.description == null;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Combines the same seven fields that equals compares, with factor 31, so equal columns hash
    // alike.
    int result = name.hashCode();
    result = 31 * result + type.hashCode();
    result = 31 * result + (isPk ? 1 : 0);
    result = 31 * result + (isShard ? 1 : 0);
    result = 31 * result + (isNullable ? 1 : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + structType.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Column{" +
        "columnId=" + columnId +
        ", name='" + name + '\'' +
        ", type=" + type +
        ", isPk=" + isPk +
        ", isShard=" + isShard +
        ", isNullable=" + isNullable +
        ", description='" + description + '\'' +
        ", structType=" + structType +
        '}';
  }
}
