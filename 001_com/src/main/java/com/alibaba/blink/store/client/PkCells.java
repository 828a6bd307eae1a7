/*
 * Holds the primary-key cells of one row, with its table group name, table id and a shard value
 * supplied by the caller. Columns and cells are parallel lists of equal size. Construction
 * reorders both lists by ascending column id, so that cell i always belongs to column i.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shaded.store.client.com.google.common.base.Preconditions;
import shaded.store.client.com.google.common.collect.ImmutableList;
import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.common.collect.Maps;

@InterfaceAudience.Public
public class PkCells implements Serializable {
	private String tableGroupName;
	private int tableId;
	/**
	 * Stored as given; this class never computes it.
	 */
	private int shardValue;
	private List<ServiceContractMsg.Column> columns;
	private List<ServiceContractMsg.Cell> cells;

	PkCells(String tableGroupName, int tableId, List<ServiceContractMsg.Column> columns, List<ServiceContractMsg.Cell> cells, int shardValue) {
		// Unequal sizes throw IllegalArgumentException before any field is set.
		Preconditions.checkArgument(columns.size() == cells.size());
		this.tableGroupName = tableGroupName;
		this.tableId = tableId;
		this.columns = columns;
		this.cells = cells;
		this.shardValue = shardValue;
		// Runs last, once both lists are assigned, because the sort reads both.
		orderPkCellsByColumnId();
	}

	@InterfaceAudience.Internal
	public String getTableGroupName() {
		return tableGroupName;
	}

	@InterfaceAudience.Internal
	public int getTableId() {
		return tableId;
	}

	@InterfaceAudience.Internal
	public int getShardValue() {
		return shardValue;
	}

	@InterfaceAudience.Internal
	public List<ServiceContractMsg.Column> getColumns() {
		return columns;
	}

	@InterfaceAudience.Internal
	public List<ServiceContractMsg.Cell> getCells() {
		return cells;
	}

    @InterfaceAudience.Internal
	public void orderPkCellsByColumnId(){
        Map<ServiceContractMsg.Cell, ServiceContractMsg.Column> cellToColumnMap = Maps.newHashMap();
        for (int i = 0; i < columns.size(); ++i) {
            cellToColumnMap.put(cells.get(i), columns.get(i));
        }
        if(columns instanceof ImmutableList){
            columns = Lists.newArrayList(columns);
        }
        if(cells instanceof ImmutableList){
            cells = Lists.newArrayList(cells);
        }
		columns.sort(new Comparator<ServiceContractMsg.Column>() {
			@Override public int compare(ServiceContractMsg.Column o1, ServiceContractMsg.Column o2) {
				return o1.getColumnId() - o2.getColumnId();
			}
		});
		cells.sort(new Comparator<ServiceContractMsg.Cell>() {
			@Override public int compare(ServiceContractMsg.Cell o1, ServiceContractMsg.Cell o2) {
				return cellToColumnMap.get(o1).getColumnId() - cellToColumnMap.get(o2).getColumnId();
			}
		});
	}

	@Override
	public String toString() {
		return "PkCells{" +
				"tableGroupName=" + tableGroupName +
				", tableId=" + tableId +
				", shardValue=" + shardValue +
				", columns=" + columns +
				", cells=" + cells +
				'}';
	}
}
