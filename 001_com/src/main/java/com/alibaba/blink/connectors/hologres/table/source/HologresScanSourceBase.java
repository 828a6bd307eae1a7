/*
 * Parallel source that divides a table's shards among subtasks and hands each subtask's share to
 * scan readers. The constructor fixes the selected columns and the scanner concurrency.
 * createInputSplitsForCurrentSubTask calls assignSplit, which takes this subtask's slice of shards
 * and merges it into at most maxConcurrency contiguous ranges. createReader opens the store and
 * table once per instance and builds a HologresScanRecordReader for each split.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.types.TypeConverters;

public class HologresScanSourceBase
	extends AbstractParallelSource<BaseRow, HologresScanOffsetState> {

	private static final Log LOG = LogFactory.getLog(HologresScanSourceBase.class);
	/**
	 * Static, so every source instance in the process synchronises table creation on the same
	 * object.
	 */
	private static Integer locker = 0;
	/**
	 * Transient, so after deserialization both are null and createReader reopens them.
	 */
	private transient BlinkStore store;
	private transient Table table;
	private HologresConnectionParam param;
	private PkCells startRow;
	private PkCells stopRow;
	private PkCells keyPrefix;
	private int maxConcurrency; // scanner concurrency
	private final List<ShardLocation> shardLocationList; // store's shard list
	private final boolean batchMode;
	private final RichTableSchema richSchema;
	private final String[] selectedColumns;
	private final int[] selectFields;

	public HologresScanSourceBase(RichTableSchema richSchema,
								  HologresConnectionParam param,
								  PkCells startRow,
								  PkCells stopRow,
								  PkCells keyPrefix,
								  List<ShardLocation> shardLocationList,
								  boolean batchMode,
								  int[] selectFields) {
		this.richSchema = richSchema;

		this.param = param;
		this.startRow = startRow;
		this.stopRow = stopRow;
		this.keyPrefix = keyPrefix;
		if (this.param.getExitAfterFinish()) {
			LOG.info("Source enables ExitAfterReadFinished");
			enableExitAfterReadFinished();
		}

		this.shardLocationList = shardLocationList;
		this.batchMode = batchMode;
		// Batch mode ignores the configured concurrency and also writes the shard count back into
		// param, which is passed on to the readers.
		if (this.batchMode) {
			this.maxConcurrency = this.shardLocationList.size();
			this.param.setScanConcurrency(this.shardLocationList.size());
			LOG.info("In batch mode use partitionLocation size for maxConcurrency");
		} else {
			this.maxConcurrency = param.getScanConcurrency();
		}

		this.selectFields = selectFields;
		// A null selection reads every column in schema order; otherwise selectFields holds
		// indexes into the schema's column names, e.g. [2,0] selects the third column and then the
		// first.
		if (selectFields != null) {
			this.selectedColumns = new String[selectFields.length];
			for (int i = 0; i < selectFields.length; i++) {
				this.selectedColumns[i] = richSchema.getColumnNames()[selectFields[i]];
			}
		} else {
			this.selectedColumns = richSchema.getColumnNames();
		}
	}

	public static ShardRangeInputSplit[] assignSplit(
			int numConsumers,
			int thisConsumerIndex,
			int maxConcurrency,
			List<ShardLocation> shardLocationList,
			String storeName,
			String tableName,
			boolean batchMode) throws IOException {
		// Each consumer must get at least one shard, so more consumers than shards fails here.
		if (numConsumers > shardLocationList.size()) {
			throw new IllegalArgumentException("numConsumers is greater than splits size,"
					+ " numConsumers=" + numConsumers + "splitSize=" + shardLocationList.size());
		}

		long start = System.currentTimeMillis();

		ShardRangeInputSplit[] assignedSplits;

		Tuple2<Integer, Integer> assignTuple = HologresUtils.averageAssign("HologresScanTableSource",
				numConsumers, thisConsumerIndex, shardLocationList.size());
		int index = assignTuple.f0;
		int count = assignTuple.f1;

		assignedSplits = new ShardRangeInputSplit[count];

		// Takes the contiguous run of shards from index to index+count-1 chosen by averageAssign;
		// each split's host is the first server listed for its shard.
		for (int j = 0; j < count; j++) {
			ShardLocation partitionLocation = shardLocationList.get(index + j);
			assignedSplits[j] = new ShardRangeInputSplit(
					j, partitionLocation.getServers().get(0).getHostname(), storeName, tableName,
					partitionLocation.getStartShardValue(), partitionLocation.getEndShardValue());
			LOG.debug(String.format(
					"assignSplit: this scanner[%d/%d] owned splits[%d)",
					thisConsumerIndex, numConsumers, index + j)
			);
		}

		// check the shards are consecutive
		if (!batchMode && !checkConsecutiveSplits(assignedSplits)) {
			// Only streaming mode requires contiguity, since a merged split spans from its first
			// shard's start to its last shard's end.
			throw new IOException("assignedSplits is not consecutive");
		}

		// Out-of-range values fall back to one range per assigned split: with 4 assigned splits, 0
		// or 10 both become 4, while 2 stays 2. In batch mode the value is the total shard count,
		// which ends up equal to the assigned count.
		if ((maxConcurrency < 1) || (maxConcurrency > assignedSplits.length)) {
			maxConcurrency = assignedSplits.length;
		}

		ShardRangeInputSplit[] currencyTableInputSplit = new ShardRangeInputSplit[maxConcurrency];
		for (int i = 0; i < maxConcurrency; i++) {
			// Group i of maxConcurrency is merged into one split, and the consumer index is passed
			// as its split number.
			currencyTableInputSplit[i] = assignMergeSplit(
					thisConsumerIndex, maxConcurrency, i, assignedSplits);
			if (LOG.isDebugEnabled()) {
				LOG.debug(i + " MergeSplit : "
						+ currencyTableInputSplit[i].getStartShardValue() + " -> "
						+ currencyTableInputSplit[i].getEndShardValue());
			}
		}

		long cost = System.currentTimeMillis() - start;
		LOG.info("cost: " + cost);
		return currencyTableInputSplit;
	}

	/**
	 * Merges the count splits starting at index into one range, taking host, database and table
	 * from the first and the end shard from the last; e.g. splits (0,16),(16,32),(32,48),(48,64)
	 * with index 2 and count 2 give (32,64).
	 */
	public static ShardRangeInputSplit assignMergeSplit(
			int splitNumber,
			int numConsumers,
			int thisConsumerIndex,
			ShardRangeInputSplit[] assignSplits) throws IOException {
		Tuple2<Integer, Integer> assignTuple = HologresUtils.averageAssign("HologresScanTableSource",
				numConsumers, thisConsumerIndex, assignSplits.length);
		int index = assignTuple.f0;
		int count = assignTuple.f1;

		return new ShardRangeInputSplit(
				splitNumber,
				assignSplits[index].getHostnames()[0],
				assignSplits[index].getDatabase(),
				assignSplits[index].getTable(),
				assignSplits[index].getStartShardValue(),
				assignSplits[index + count - 1].getEndShardValue());
	}

	public static boolean checkConsecutiveSplits(ShardRangeInputSplit[] inputSplits) {
		// The value -1 marks that no split has been seen yet; (0,4),(4,8) passes, (0,4),(5,8)
		// fails because 4 differs from 5, and an empty array passes.
		long endShardValue = -1;

		for (ShardRangeInputSplit inputSplit : inputSplits) {
			if (-1 == endShardValue) {
				endShardValue = inputSplit.getEndShardValue();
			} else if (endShardValue != inputSplit.getStartShardValue()) {
				return false;
			} else {
				endShardValue = inputSplit.getEndShardValue();
			}
		}

		return true;
	}

	@Override
	public RecordReader<BaseRow, HologresScanOffsetState> createReader(Configuration config)
		throws IOException {
		LOG.info("Initing table instance success, database =" + param.getDatabase()
				+ " table=" + param.getTable() + " connectionParam=" + param);
		// Opened lazily for the first reader and reused by later readers of this instance; the
		// configuration is built without a runtime context.
		if (store == null || table == null) {
			synchronized (locker) {
				try {
					store = BlinkStore.get(HologresUtils.getConf(null, param), param.getDatabase());
					table = store.getTable(param.getTable());
				} catch (Exception e) {
					throw new IOException("Init table instance failed", e);
				}
			}
		}
		return new HologresScanRecordReader(table, selectedColumns, param, startRow, stopRow, keyPrefix);
	}

	@Override
	public InputSplit[] createInputSplitsForCurrentSubTask(
			int numberOfParallelSubTasks, int indexOfThisSubTask) throws IOException {
		return assignSplit(
				numberOfParallelSubTasks,
				indexOfThisSubTask,
				maxConcurrency,
				shardLocationList,
				param.getDatabase(),
				param.getTable(),
				batchMode);
	}

	@Override
	public List<String> getPartitionList() throws Exception {
		// One entry per shard, named by its position, so 3 shards give "0","1","2".
		List<String> list = new ArrayList<>();
		for (int i = 0; i < shardLocationList.size(); i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	@Override
	public void close() throws IOException {
		LOG.info("Closing store object");
		try {
			if (store != null) {
				this.store.close();
			}
		} catch (Exception e) {
			LOG.error("Error closing store", e);
		} finally {
			// Cleared even if closing fails, so the next createReader opens a new store.
			this.store = null;
		}
	}

	@Override
	public TypeInformation getProducedType() {
		// The row type covers only the selected fields, matching the columns the readers emit.
		return TypeConverters.toBaseRowTypeInfo(SourceUtils.toDataType(richSchema, selectFields));
	}
}
