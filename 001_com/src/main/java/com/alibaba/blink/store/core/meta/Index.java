/*
 * Describes a named index: its key columns and several groups of IndexColumn lists, an optional
 * event-time column, and dedup settings. Only the name is checked; every other argument is stored
 * as given and may be null. The id stays -1 until setId assigns it. Equality and hashing cover
 * every field except id, and treat two null fields as equal.
 */
package com.alibaba.blink.store.core.meta;

import java.util.List;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * 索引信息
 */
public class Index {
  /**
   * Sentinel -1 until setId; it is left out of equals and hashCode but shown by toString.
   */
  private int id = -1;
  private String name;
  private List<IndexColumn> indexKeys;
  private List<IndexColumn> indexIncludeColumns;
  private List<IndexColumn> segmentColumns;
  private List<IndexColumn> bitmapColumns;
  private List<IndexColumn> dictEncodedColumns;
  private List<IndexColumn> dedupColumns;
  private IndexColumn eventTimeColumn;
  private DedupOptions dedupOptions;

  public Index(
      String name,
      List<IndexColumn> indexKeys,
      List<IndexColumn> indexIncludeColumns,
      List<IndexColumn> segmentColumns,
      List<IndexColumn> bitmapColumns,
      List<IndexColumn> dictEncodedColumns,
      List<IndexColumn> dedupColumns,
      IndexColumn eventTimeColumn,
      DedupOptions dedupOptions) {

    // A null name throws NullPointerException; unlike Column and IndexColumn, the name pattern is
    // not validated here.
    this.name = Preconditions.checkNotNull(name, "name should not be null");
    // The list references are kept as passed and returned unchanged by the getters, so later
    // changes to a caller's list are visible through this Index.
    this.indexKeys = indexKeys;
    this.indexIncludeColumns = indexIncludeColumns;
    this.segmentColumns = segmentColumns;
    this.bitmapColumns = bitmapColumns;
    this.dictEncodedColumns = dictEncodedColumns;
    this.dedupColumns = dedupColumns;
    this.eventTimeColumn = eventTimeColumn;
    this.dedupOptions = dedupOptions;
  }

  public int getId() {
    return id;
  }

  public Index setId(int id) {
    this.id = id;
    return this;
  }

  public String getName() {
    return name;
  }

  public List<IndexColumn> getIndexKeys() {
    return indexKeys;
  }

  public List<IndexColumn> getIndexIncludeColumns() {
    return indexIncludeColumns;
  }

  public List<IndexColumn> getSegmentColumns() {
    return segmentColumns;
  }

  public List<IndexColumn> getBitmapColumns() {
    return bitmapColumns;
  }

  public List<IndexColumn> getDictEncodedColumns() {
    return dictEncodedColumns;
  }

  public List<IndexColumn> getDedupColumns() {
    return dedupColumns;
  }

  public IndexColumn getEventTimeColumn() {
    return eventTimeColumn;
  }

  public DedupOptions getDedupOptions() {
    return dedupOptions;
  }

  /**
   * Compares the name first, then each list by List.equals. List.equals depends on order, and it
   * compares elements by IndexColumn name and sort. The same columns listed in a different order
   * therefore make indexes unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      Index index = (Index) o;

      if (!name.equals(index.name)) {
        return false;
      }
      if (indexKeys != null ? !indexKeys.equals(index.indexKeys) : index.indexKeys != null) {
        return false;
      }
      if (indexIncludeColumns != null ? !indexIncludeColumns.equals(index.indexIncludeColumns) :
          index.indexIncludeColumns != null) {
        return false;
      }
      if (segmentColumns != null ? !segmentColumns.equals(index.segmentColumns) : index.segmentColumns != null) {
        return false;
      }
      if (bitmapColumns != null ? !bitmapColumns.equals(index.bitmapColumns) : index.bitmapColumns != null) {
        return false;
      }
      if (dictEncodedColumns != null ? !dictEncodedColumns.equals(index.dictEncodedColumns) :
          index.dictEncodedColumns != null) {
        return false;
      }
      if (dedupColumns != null ? !dedupColumns.equals(index.dedupColumns) : index.dedupColumns != null) {
        return false;
      }
      if (eventTimeColumn != null ? !eventTimeColumn.equals(index.eventTimeColumn) : index.eventTimeColumn != null) {
        return false;
      }
      return dedupOptions != null ? dedupOptions.equals(index.dedupOptions) : index.dedupOptions == null;
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Every nullable field adds 0 when null, which matches equals, where two nulls count as equal.
    int result = name.hashCode();
    result = 31 * result + (indexKeys != null ? indexKeys.hashCode() : 0);
    result = 31 * result + (indexIncludeColumns != null ? indexIncludeColumns.hashCode() : 0);
    result = 31 * result + (segmentColumns != null ? segmentColumns.hashCode() : 0);
    result = 31 * result + (bitmapColumns != null ? bitmapColumns.hashCode() : 0);
    result = 31 * result + (dictEncodedColumns != null ? dictEncodedColumns.hashCode() : 0);
    result = 31 * result + (dedupColumns != null ? dedupColumns.hashCode() : 0);
    result = 31 * result + (eventTimeColumn != null ? eventTimeColumn.hashCode() : 0);
    result = 31 * result + (dedupOptions != null ? dedupOptions.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Index{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", indexKeys=" + indexKeys +
        ", indexIncludeColumns=" + indexIncludeColumns +
        ", segmentColumns=" + segmentColumns +
        ", bitmapColumns=" + bitmapColumns +
        ", dictEncodedColumns=" + dictEncodedColumns +
        ", dedupColumns=" + dedupColumns +
        ", eventTimeColumn=" + eventTimeColumn +
        ", dedupOptions=" + dedupOptions +
        '}';
  }
}
