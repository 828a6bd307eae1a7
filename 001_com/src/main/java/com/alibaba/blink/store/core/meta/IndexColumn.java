/*
 * Names one column inside an index together with its sort direction, which defaults to ASC. The
 * constructor checks the name the same way Column does. columnId is -1 until setColumnId is
 * called, and equality and hashing use only the name and sort.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * 索引列描述信息
 */
@InterfaceAudience.Public
public class IndexColumn {
  private int columnId = -1;
  private String name;
  private ColumnSchema.Sort sort = ColumnSchema.Sort.ASC;

  public IndexColumn(final String name, final ColumnSchema.Sort sort) {
    this.name = Preconditions.checkNotNull(name, "name should not be null");
    Preconditions.checkArgument(SchemaHelper.isValidName(name), "columnName " +
        name + " is not valid pattern");
    // A null sort becomes ASC here; setSort below stores its argument as given.
    this.sort = sort != null ? sort : ColumnSchema.Sort.ASC;
  }

  public int getColumnId() {
    return columnId;
  }

  public IndexColumn setColumnId(int columnId){
    this.columnId = columnId;
    return this;
  }

  public String getName() {
    return name;
  }

  public ColumnSchema.Sort getSort() {
    return sort;
  }

  public IndexColumn setSort(ColumnSchema.Sort sort) {
    this.sort = sort;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      IndexColumn column = (IndexColumn) o;

      if (!name.equals(column.name)) {
        return false;
      }
      // Sort values are enum constants, so reference comparison is enough.
      return sort == column.sort;
    }

    return false;
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + sort.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Column{" +
        "columnId=" + columnId +
        ", name='" + name + '\'' +
        ", sort=" + sort +
        '}';
  }
}
