/*
 * Holds one row as parallel lists of column names and cells, plus a status that tells success from
 * error. Rows built from cells share one static success status, while rows built from a status
 * carry no cells. Iteration pairs each column with the cell at the same position.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.rpc.Status;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds data of one row.
 */
@InterfaceAudience.Public
public class RowData implements Iterable<Pair<String, Cell>>, Serializable {

    private final static Status SUCCESS = new Status();

    private Status status;
    private List<String> columns;
    private List<Cell> cells;

    public RowData(List<String> columns, List<Cell> cells) {
        this.columns = columns;
        this.cells = cells;
        status = SUCCESS;
    }

    /**
     * Leaves cells null, so getCells returns null for rows built this way.
     */
    public RowData(List<String> columns, Status status) {
        this.columns = columns;
        this.status = status;
    }

    public List<String> getColumns() {
        return columns;
    }

    /**
     * Get data cells of the row.
     */
    public List<Cell> getCells() {
        return cells;
    }

    public boolean isSuccess() {
        return status.getErrorCode() == 0;
    }

    public boolean isError() {
        return status.getErrorCode() != 0;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public Iterator<Pair<String, Cell>> iterator() {
        // A row whose status has a non-zero error code yields nothing, so its cells are never
        // read.
        if (isError()) {
            return Collections.emptyIterator();
        }
        // The column count sets how many pairs come out, so cells needs at least that many
        // entries; columns [a, b] with cells [x, y] give (a, x) then (b, y).
        final int columnSize = columns.size();
        return new Iterator<Pair<String, Cell>>() {
            int count = 0;

            @Override
            public boolean hasNext() {
                return count < columnSize;
            }

            @Override
            public Pair<String, Cell> next() {
                // There is no hasNext check here: calling next past the end makes List.get throw
                // IndexOutOfBoundsException.
                Pair<String, Cell> pair = new Pair<>(columns.get(count), cells.get(count));
                ++count;
                return pair;
            }
        };
    }

    @Override
    public String toString() {
        return "RowData{" +
                "status=" + status +
                ", columns=" + columns +
                ", cells=" + cells +
                '}';
    }
}
