/*
 * Reads the rows of one shard-range split through a store scanner and converts them to Flink rows.
 * open records the split's shard range and starts a scanner, and each next call pulls one result,
 * which getMessage converts using the column types resolved in the constructor. getProgress
 * captures the last returned key. seek rebuilds the scanner from that key's shard and discards the
 * key row itself so it is not emitted twice. restart is the single place where scanners are built
 * and replaced.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.metrics.BlinkMetricRegistryImpl;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.PkCells;
import com.alibaba.blink.store.client.ResultScanner;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.ScanOptions;
import com.alibaba.blink.store.client.ScanResult;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.metric.MetricRegistry;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.streaming.connectors.common.reader.Interruptible;
import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresScanRecordReader implements RecordReader<BaseRow, HologresScanOffsetState>, Interruptible {
	private static final Logger LOG = LoggerFactory.getLogger(HologresScanRecordReader.class);

	private ResultScanner scanner;
	private int startShardValue;
	private int stopShardValue;

	private Configuration conf;

	/**
	 * Key of the last row that next returned, restored by seek and saved by getProgress, so it
	 * marks the resume point.
	 */
	private PkCells lastSuccessfulPkcell;
	private int currentSplitIdx = 0;
	private ScanResult result;

	private String[] colNames;

	private boolean logScannerActivity = true;

	/**
	 * Rows counted over the reader's lifetime and stored in progress, whereas rowcount resets
	 * every logPerRowCount rows for throughput logging.
	 */
	private long splitRowCount = 0;
	private int logPerRowCount = 100000;
	private int rowcount = 0;
	private Table table = null;

	/**
	 * Start of the current logging interval, also returned as the watermark, so it only moves at
	 * open, at seek and at the end of each logging interval.
	 */
	private long timestamp;

	private PkCells startRow = null;
	private PkCells stopRow = null;
	private PkCells keyPrefix = null;

	private HologresConnectionParam connectionParam;

	/**
	 * Written by interrupt, possibly from another thread, and checked at the start of each next
	 * call.
	 */
	private volatile boolean interrupted = false;

	private ShardRangeInputSplit currentSpilt = null;

	private Map<String, ColumnSchema> schemaMap;
	private List<ColumnSchema.Type> types;

	private int scanPrefetchCount;

	public HologresScanRecordReader(Table table, String[] colNames, HologresConnectionParam param,
									PkCells startRow, PkCells stopRow, PkCells keyPrefix) {
		this.table = table;
		this.colNames = colNames;

		this.startRow = startRow;
		this.stopRow = stopRow;
		this.keyPrefix = keyPrefix;
		this.connectionParam = param;

		this.schemaMap = this.table.getSchema().getSchemaMap();
		this.scanPrefetchCount = param.getScanPrefetchCount();
		this.types = Lists.newArrayListWithCapacity(colNames.length);

		// All columns are checked before any type is resolved, so an unknown name fails with the
		// full schema in the message rather than with a null lookup.
		for (String col : colNames) {
			if (!schemaMap.containsKey(col)) {
				throw new IllegalArgumentException(String.format("Cannot find column '%s' in schema '%s' " +
					"of table '%s'.Please use the exact same column names of Hologres when " +
					"creating Flink table via DDL", col, schemaMap, table.getTableName()));
			}
		}

		// resolve the column types once, in the order of the selected columns
		for (int i = 0; i < colNames.length; i++) {
			this.types.add(schemaMap.get(colNames[i]).getType());
		}
	}

	@Override
	public void open(InputSplit split, RuntimeContext context) throws IOException {
		currentSpilt = (ShardRangeInputSplit) split;
		currentSplitIdx = currentSpilt.getSplitNumber();
		startShardValue = currentSpilt.getStartShardValue();
		stopShardValue = currentSpilt.getEndShardValue();
		timestamp = System.currentTimeMillis();
		conf = HologresUtils.getConf(context, connectionParam);
		MetricRegistry metricRegistry = new BlinkMetricRegistryImpl(context.getMetricGroup());
		// The metric registry is placed in the store environment's configuration before restart
		// creates the scanner.
		table.getSsProxyService().getEnvironment().getConf()
			.setObject("store.client.metric.impl.instance", metricRegistry);
		try {
			// No seek key and no skip, so the first scanner covers the whole split range.
			restart(null, startRow, stopRow, startShardValue, stopShardValue, colNames, false);
		} catch (RpcException e) {
			LOG.error("TableRecordReader initialize TableSplit ERROR:[{} -> {}]", startShardValue, stopShardValue);
			throw new IOException("Open split restart error " + e);
		}
	}

	@Override
	public boolean next() throws IOException, InterruptedException {
		if (interrupted) {
			LOG.info("Received interrupt command, finish this consumer.");
			return false;
		}

		try {
			result = scanner.next();

			if (logScannerActivity) {
				// Counted before the null check, so the call that ends the scan also increments
				// both counters; with logPerRowCount at 100000, the 100000th call logs the elapsed
				// time and starts a new interval.
				splitRowCount++;
				rowcount++;
				if (rowcount >= logPerRowCount) {
					long now = System.currentTimeMillis();
					LOG.info("Mapper took " + (now - timestamp)
							+ "ms to process " + rowcount + " rows");
					timestamp = now;
					rowcount = 0;
				}
			}

			if (result != null) {
				// Remembered on each success so that getProgress and the error log report the
				// newest key.
				lastSuccessfulPkcell = result.getPkCells();
				return true;
			} else {
				LOG.info("Scan finished");
				return false;
			}
		} catch (RpcException rpe) {
			if (logScannerActivity) {
				long now = System.currentTimeMillis();
				LOG.info("Mapper took " + (now - timestamp)
						+ "ms to process " + rowcount + " rows");
				LOG.error(rpe.getMessage());
				LOG.error("lastSuccessfulPkcell=" + lastSuccessfulPkcell);
			}

			throw new IOException(rpe);
		}
	}

	@Override
	public BaseRow getMessage() {
		// Valid only after next returned true; cell i is converted with the type of the i-th
		// selected column, so cells must arrive in the order of colNames.
		RowData rowData = result.getRowData();

		GenericRow row = new GenericRow(rowData.getColumns().size());
		List<Cell> cells = rowData.getCells();
		for (int i = 0; i < cells.size(); i++) {
			ColumnSchema.Type type = types.get(i);
			row.update(i, HologresUtils.getSqlValueByCellType(cells.get(i), type));
		}

		return row;
	}

	@Override
	public void close() throws IOException {
		LOG.info("start close scanner");
		if (null != scanner) {
			scanner.close();
			scanner = null;
		}
		LOG.info("finish close scanner");
	}

	public void restart(PkCells iteratorStatePk, PkCells startRow, PkCells stopRow, int startShardValue,
						int stopShardValue, String[] colNames, boolean isSkip) throws RpcException {
		// Batch row count and byte size come from configuration, defaulting to 1000 rows and
		// 1048576 bytes.
		ScanOptions currentScan = new ScanOptions();
		currentScan.setStartShardValue(startShardValue);
		currentScan.setStopShardValue(stopShardValue);
		currentScan.setBatch(conf.getInteger("store.client.scanner.batch.size", 1000));
		currentScan.setCachePreFetchCount(scanPrefetchCount);
		currentScan.setByteSize(conf.getInteger("store.client.scanner.byte.size", 1048576));
		currentScan.setKeyPrefix(keyPrefix);

		if (null != this.colNames) {
			for (String column : colNames) {
				if (!column.isEmpty()) {
					currentScan.addColumn(column);
				}
			}
		}

		if (null != startRow) {
			currentScan.setStartKey(startRow);
		}

		if (null != stopRow) {
			currentScan.setStopKey(stopRow);
		}

		// Set only when resuming; together with isSkip it makes the scan continue after that row.
		if (null != iteratorStatePk) {
			currentScan.setScannerPk(iteratorStatePk);
		}

		try {
			// The previous scanner is closed before a new one replaces it, and a close failure is
			// only logged so the restart still proceeds.
			if (scanner != null) {
				close();
			}
		} catch (IOException ioe) {
			LOG.error("Close the current scanner failed");
		}

		try {
			scanner = table.createScanner(currentScan);
		} catch (RpcException rpe) {
			LOG.error("Create Scanner ERROR msg=" + rpe);
			throw rpe;
		}

		LOG.info(
				"Restart success. seekRow={} , startRow={}, stopRow={}, startShardValue={}, stopShardValue={}, scanColumns={} splits={}",
				iteratorStatePk, startRow, stopRow, startShardValue, stopShardValue, currentScan.getColumns(), currentSpilt);
		// Reads one result and discards it, so lastSuccessfulPkcell and the counters are not
		// touched by the skipped row.
		if (isSkip) {
			LOG.info("Skip the seekRow");
			try {
				scanner.next();
			} catch (RpcException rpe) {
				LOG.error("Skip seekRow ERROR msg=" + rpe);
				throw rpe;
			}
		}
	}

	@Override
	public void seek(HologresScanOffsetState state) throws IOException {
		LOG.debug(" seek state" + state);
		// A null state leaves the previous key and split index unchanged.
		PkCells seekRow = null;

		if (null != state) {
			seekRow = state.getCurrentRowkey();
			lastSuccessfulPkcell = state.getCurrentRowkey();
			currentSplitIdx = state.getSplitIdx();
		}
		try {
			// A checkpointed row resumes at that row (which is skipped) up to the split's stop
			// shard; without one the whole split is rescanned.
			restart(seekRow, startRow, stopRow,
					null == seekRow ? startShardValue : seekRow.getShardValue(), stopShardValue, colNames, null != seekRow);
		} catch (RpcException e) {
			LOG.error("restart scanner error");
			throw new IOException(e);
		}
		// Resets the logging interval and the watermark to the time of the resumed scan.
		timestamp = System.currentTimeMillis();
	}

	@Override
	public HologresScanOffsetState getProgress() throws IOException {
		// The shard range saved here is the split's original range, while seek restarts from the
		// saved key's own shard value.
		HologresScanOffsetState state = new HologresScanOffsetState();
		state.setCurrentRowkey(lastSuccessfulPkcell);
		state.setSplitIdx(currentSplitIdx);
		state.setSplitRowCount(splitRowCount);
		state.setStartShardValue(startShardValue);
		state.setStopShardValue(stopShardValue);

		return state;
	}

	public MonotonyIncreaseProgress getMonotonyIncreaseProgress() {
		MonotonyIncreaseProgress progress = new MonotonyIncreaseProgress();
        /*
            Table Scan is unordered, we should never using WM at HologresScanTable.
         */
		progress.add("", Long.MIN_VALUE);

		return progress;
	}

	@Override
	public long getWatermark() {
		return timestamp;
	}

	/**
	 * This scan reports no delay and no heartbeat.
	 */
	@Override
	public long getDelay() {
		return 0;
	}

	@Override
	public long getFetchedDelay() {
		return 0;
	}

	@Override
	public boolean isHeartBeat() {
		return false;
	}

	@Override
	public void interrupt() {
		interrupted = true;
	}
}
