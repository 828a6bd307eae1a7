/*
 * Holds a set of rows both as lists of client Cells and as a protobuf RowSet message, building
 * whichever form the constructor was not given. The package-private constructor turns columns into
 * names through the cache and cells into message data; the public one turns message data back into
 * Cells. Iteration hands out each row as a RowData that shares the column-name list.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.rpc.ColumnObjectCache;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import shaded.store.client.com.google.common.collect.ImmutableList;
import shaded.store.client.com.google.common.collect.Iterators;

@InterfaceAudience.Public
public class RowSet implements Iterable<RowData> {
	private List<Integer> shardColumnIndexes;
	private List<String> columnNames;
	private List<List<Cell>> rows;
	private ServiceContractMsg.RowSet rowSet;

	RowSet(List<Integer> shardColumnIndexes,
		   List<ServiceContractMsg.Column> columns,
		   List<List<Cell>> rows,
		   ColumnObjectCache objectCacheMap) {
		this.shardColumnIndexes = shardColumnIndexes;
		// Names are looked up by column id, in column order, and copied into an immutable list.
		this.columnNames = ImmutableList.copyOf(columns.stream().map(input -> objectCacheMap.getColumnName(input.getColumnId())).collect(Collectors.toList()));
		this.rows = rows;
		// A null cell becomes the default Cell message, so each row keeps its width: [c1, null,
		// c3] becomes three data entries with an empty middle one.
		this.rowSet = ServiceContractMsg.RowSet.newBuilder()
			.addAllColumns(columns)
			.addAllRows(rows.stream().map(input -> ServiceContractMsg.RowData.newBuilder()
				.addAllData(input.stream().map(cell -> cell != null ? cell.getData() : ServiceContractMsg.Cell.getDefaultInstance()).collect(Collectors.toList())).build()).collect(Collectors.toList())).build();
	}

	@InterfaceAudience.Internal
	public RowSet(ServiceContractMsg.RowSet rowSet, List<String> columnNames) {
		this.columnNames = columnNames;
		this.rowSet = rowSet;
		rows = rowSet
			.getRowsList()
			.stream()
			.map(input -> input.getDataList().stream().map(Cell::of).collect(Collectors.toList()))
			.collect(Collectors.toList());
	}

	@InterfaceAudience.Internal
	public List<Integer> getShardColumnIndexes() {
		return shardColumnIndexes;
	}

	@InterfaceAudience.Internal
	public List<List<Cell>> getRows() {
		return rows;
	}

	@InterfaceAudience.Internal
	public ServiceContractMsg.RowSet getRowSet() {
		return rowSet;
	}

	@Override
	public Iterator<RowData> iterator() {
		// Each RowData is created when next is called rather than all up front.
		return rows != null ? Iterators.transform(rows.iterator(), input -> new RowData(columnNames, input)) : Collections.emptyIterator();
	}
}
