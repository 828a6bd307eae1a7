/*
 * Collects cells of one column type into a list while mirroring each as a protobuf cell in a
 * CellArray builder, so getCellArray can hand out the wire form without converting again. Every
 * add goes through getTableStorageCellBuilder, which converts the value and fixes the array's type
 * from the first accepted cell. A cell of another type, an unsupported type or a non-NORMAL struct
 * type is rejected with IllegalArgumentException.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;
import java.util.stream.Collectors;

import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.protobuf.ByteString;

@InterfaceAudience.Public
public class Array<E extends Cell> {

  /**
   * Protobuf form of the array; entry i corresponds to element i of cells.
   */
  private ServiceContractMsg.CellArray.Builder cellArrayBuilder = ServiceContractMsg.CellArray.newBuilder();
  private List<E> cells = Lists.newArrayList();
  /**
   * Null until the first cell is accepted, so an empty array reports no type.
   */
  private ColumnSchema.Type type;

  public Array<E> add(E cell) {
    // Conversion runs before the cell is kept, so a rejected cell leaves both lists unchanged.
    cellArrayBuilder.addData(getTableStorageCellBuilder(cell));
    cells.add(cell);
    return this;
  }

  public Array<E> addAll(List<E> list) {
    // Every element is converted and checked before any is stored, so a rejected element leaves
    // both lists unchanged.
    List<ServiceContractMsg.Cell> cellList = list.stream()
        .map(input -> getTableStorageCellBuilder(input).build())
        .collect(Collectors.toList());
    cellArrayBuilder.addAllData(cellList);
    cells.addAll(list);
    return this;
  }

  /**
   * Builds a new message from the builder on each call; cells added afterwards appear only in
   * later calls.
   */
  public ServiceContractMsg.CellArray getCellArray() {
    return cellArrayBuilder.build();
  }

  public List<E> getCells() {
    return cells;
  }

  public ColumnSchema.Type getType() {
    return type;
  }

  public E get(int index) {
    return cells.get(index);
  }

  public int size() {
    // Counts the protobuf entries, which always match the cells list.
    return cellArrayBuilder.getDataCount();
  }

  /**
   * Converts one cell to its protobuf form and records or checks the array type. INT8 and INT16
   * are widened into the sint32 field, TIMESTAMP shares the sint64 field with INT64, and STRING is
   * stored as UTF-8 in the same bytes field as BINARY.
   */
  private ServiceContractMsg.Cell.Builder getTableStorageCellBuilder(E cell) {
    ServiceContractMsg.Cell.Builder cellBuilder = ServiceContractMsg.Cell.newBuilder();
    // Cell structType only allow NORMAL right now
    if (cell.getStructType() != ColumnSchema.StructType.NORMAL) {
      throw new IllegalArgumentException("Array not support structType [ " + cell.getStructType() + " ]");
    } else {
      switch (cell.getType()) {
        case BOOL: {
          cellBuilder.setBool(cell.getBoolean());
          break;
        }
        case INT8: {
          cellBuilder.setSint32(cell.getInt8().byteValue());
          break;
        }
        case INT16: {
          cellBuilder.setSint32(cell.getInt16().shortValue());
          break;
        }
        case INT32: {
          cellBuilder.setSint32(cell.getInt32());
          break;
        }
        case INT64: {
          cellBuilder.setSint64(cell.getInt64());
          break;
        }
        case FLOAT: {
          cellBuilder.setFloat(cell.getFloat());
          break;
        }
        case DOUBLE: {
          cellBuilder.setDouble(cell.getDouble());
          break;
        }
        case TIMESTAMP: {
          cellBuilder.setSint64(cell.getTimestamp());
          break;
        }
        case BINARY: {
          cellBuilder.setBytes(ByteString.copyFrom(cell.getBinary()));
          break;
        }
        case STRING: {
          cellBuilder.setBytes(ByteString.copyFromUtf8(cell.getString()));
          break;
        }
        default:
          throw new IllegalArgumentException("Array not support type [ " + cell.getType() + " ]");
      }
    }
    // Runs only after a successful conversion, so an unsupported type fails with the type message
    // before it can set the array type. Example: after an INT32 cell, adding an INT64 cell throws
    // "Array type is [INT32], cell type [INT64] does not match".
    if (type == null) {
      type = cell.getType();
    } else if (type != cell.getType()) {
      throw new IllegalArgumentException("Array type is [" + type + "], cell type [" + cell.getType() + "] does not match");
    }
    return cellBuilder;
  }
}
