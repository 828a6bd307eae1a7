/*
 * Represents one scanned row as a primary key plus row data. One constructor builds both parts
 * from raw protobuf cells laid out in projection-list order. It uses index lists to pick out the
 * key cells and the data cells, and uses the table for key building and column schemas. The other
 * constructor takes both parts ready-made.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * A row scanned.
 */
public class ScanResult implements Serializable {
    private final PkCells pkCells;
    private final RowData rowData;

    public ScanResult(List<ServiceContractMsg.Cell> rawCells,
                      List<String> columnProjections,
                      List<Integer> scanColumnIndexes,
                      List<Integer> pkIndexs,
                      Table table) {
        Preconditions.checkNotNull(rawCells, "Raw cell is null");
        Preconditions.checkNotNull(table, "Table is null");

        // Example: projections [id, name, age], pkIndexs [0] and scanColumnIndexes [1, 2] give a
        // key built from the id cell and row data with columns [name, age].
        Table.PkCellsBuilder pkCellsBuilder = table.newPkCellsBuilder();
        for (int index : pkIndexs) {
            pkCellsBuilder.add(columnProjections.get(index), rawCells.get(index));
        }

        List<String> columns = new ArrayList<>(scanColumnIndexes.size());
        List<Cell> cells = new ArrayList<>(scanColumnIndexes.size());

        for (int index : scanColumnIndexes) {
            columns.add(columnProjections.get(index));
            // Looks up the column by name in the table, so each cell is created with its own
            // column's schema.
            ColumnSchema columnSchema = table.getColumnObject(columnProjections.get(index)).getColumnSchema();
            cells.add(Cell.createCell(columnSchema, rawCells.get(index)));
        }
        rowData = new RowData(columns, cells);
        pkCells = pkCellsBuilder.build();
    }

    /**
     * Create a scan result directly.
     *
     * @param rowData row data
     * @param pkCells primary key
     */
    public ScanResult(RowData rowData, PkCells pkCells) {
        // Stores both parts as given, without the null checks the other constructor makes.
        this.rowData = rowData;
        this.pkCells = pkCells;
    }

    public PkCells getPkCells() {
        return this.pkCells;
    }

    public RowData getRowData() {
        return this.rowData;
    }
}
