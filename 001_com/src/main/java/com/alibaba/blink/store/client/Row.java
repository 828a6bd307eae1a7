/*
 * Groups one row's primary-key cells with its column descriptions and raw protobuf cells; the
 * constructor stores the given lists as they are and does not check that columns and cells line
 * up.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.List;

@InterfaceAudience.Public
public class Row {
	private PkCells pkCells;
	private List<ServiceContractMsg.Column> columns;
	private List<ServiceContractMsg.Cell> cells;

	public Row(PkCells pkCells, List<ServiceContractMsg.Column> columns, List<ServiceContractMsg.Cell> cells) {
		this.pkCells = pkCells;
		this.columns = columns;
		this.cells = cells;
	}

	public PkCells getPkCells() {
		return pkCells;
	}

	public List<ServiceContractMsg.Column> getColumns() {
		return columns;
	}

	public List<ServiceContractMsg.Cell> getCells() {
		return cells;
	}
}
