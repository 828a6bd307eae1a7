package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

import com.alibaba.niagara.client.table.ServiceContractMsg;

/**
 * How rows are written: {@link #DEFAULT} writes through the write-ahead log; {@link #BULKLOAD}
 * skips it and makes the rows visible by committing a transaction per shard.
 */
@InterfaceAudience.Public
public class WriteOptions {

	public static final WriteOptions DEFAULT = new WriteOptions(false);

	public static final WriteOptions BULKLOAD = new WriteOptions(true);

	private final boolean disableWal;
	/**
	 * Every setting but the write-ahead log is fixed: asynchronous, nulls written, no
	 * partition-table routing, insert-or-replace.
	 */
	private final boolean sync = false;
	private final boolean ignoreNull = false;
	private final boolean partitionTableRouter = false;
	private final UpsertType upsertType = UpsertType.InsertOrReplace;
	/**
	 * Each WriteOptions holds its own package options, all with the same fixed values.
	 */
	private final WriteRequestPackageOptions writeRequestPackageOptions = new WriteRequestPackageOptions();

	private WriteOptions(boolean disableWal) {
		this.disableWal = disableWal;
	}

	public boolean isDisableWal() {
		return disableWal;
	}

	public boolean isSync() {
		return sync;
	}

	public boolean isIgnoreNull() {
		return ignoreNull;
	}

	/**
	 * Reads partitionTableRouter, which is always false.
	 */
	public boolean enablePartitionTableRouter() {
		return partitionTableRouter;
	}

	public UpsertType getUpsertType() {
		return upsertType;
	}

	public WriteRequestPackageOptions getWriteRequestPackageOptions() {
		return writeRequestPackageOptions;
	}

	/**
	 * What a write does with a row whose key exists.
	 */
	public enum UpsertType {
		/**
		 * Each constant carries the service-side type that a write of that kind sends.
		 */
		InsertOrReplace(ServiceContractMsg.UpsertType.INSERT_OR_REPLACE),
		InsertOrUpdate(ServiceContractMsg.UpsertType.INSERT_OR_UPDATE),
		InsertOrIgnore(ServiceContractMsg.UpsertType.INSERT_OR_IGNORE),
		DELETE(ServiceContractMsg.UpsertType.DELETE_ROW);

		private final ServiceContractMsg.UpsertType type;

		UpsertType(ServiceContractMsg.UpsertType type) {
			this.type = type;
		}

		public ServiceContractMsg.UpsertType getType() {
			return type;
		}
	}

	/**
	 * How the {@link WriteRequestPackager} cuts the queued rows of a shard into batches.
	 */
	public static class WriteRequestPackageOptions {

		/**
		 * Fixed to cutting by row count, 1000 rows per batch.
		 */
		private final SplitStrategy type = SplitStrategy.LENGTH;
		/**
		 * 2 * 1024 * 1024 = 2,097,152, the limit used when cutting by data size.
		 */
		private final int splitDataSize = 2 * 1024 * 1024;
		private final int splitLength = 1000;
		/**
		 * Fixed at 1; nothing here raises it.
		 */
		private final int maxConcurrencyPerShard = 1;

		public SplitStrategy getType() {
			return type;
		}

		public int getSplitDataSize() {
			return splitDataSize;
		}

		public int getSplitLength() {
			return splitLength;
		}

		public int getMaxConcurrencyPerShard() {
			return maxConcurrencyPerShard;
		}

		/**
		 * Cut batches by row count or by estimated data size.
		 */
		public enum SplitStrategy {
			LENGTH,
			DATA_SIZE
		}
	}
}
