/*
 * Shared base for Hologres dimension-table lookups. The constructor works out, from the row type
 * and the index, the lower-cased column names and their connector data types. It also builds
 * parallel key lists: source position, target column, serializer, type info and column name.
 * openConnection then builds a projection over all columns and opens the store and the table.
 * Subclasses build key cells from these lists, query the table and turn each returned row into a
 * GenericRow through parseToRow. The table is held in an AtomicReference so that a subclass can
 * swap in a refreshed handle while lookups run.
 */
package com.alibaba.blink.connectors.hologres.table.source.lookup;

import com.alibaba.blink.connectors.hologres.table.config.HologresConnectionParam;
import com.alibaba.blink.connectors.hologres.table.utils.HologresUtils;
import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.streaming.connectors.common.DimJoinFetcher;
import com.alibaba.blink.streaming.connectors.common.datatype.DataType;
import com.alibaba.blink.table.cache.CacheStrategy;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.dataformat.GenericRow;
import org.apache.flink.table.plan.schema.IndexKey;
import org.apache.flink.table.typeutils.BaseRowTypeInfo;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractHologresLookupFunction
		extends DimJoinFetcher
		implements ResultTypeQueryable<BaseRow> {
	private static Logger LOG = LoggerFactory.getLogger(AbstractHologresLookupFunction.class);
	private static final long serialVersionUID = 3341593566682551111L;

	private final String sqlTableName;
	protected final HologresConnectionParam param;
	protected final CacheStrategy cacheStrategy;

	protected transient BlinkStore blinkStore = null;
	/**
	 * Wrapped in an AtomicReference so the table handle can be replaced while other threads keep
	 * reading it.
	 */
	protected transient AtomicReference<Table> table = null;
	protected transient BaseRowTypeInfo rowTypeInfo;

	protected final int fieldLength;
	protected final String[] fieldNames;
	protected final DataType[] fieldTypes;
	/**
	 * Parallel lists indexed by key position: entry i pairs input field i (sourceKeys) with table
	 * column indexCols[i] (targetKeys), plus that column's name, serializer and type. E.g. index
	 * columns [3, 0] give sourceKeys [0, 1], targetKeys [3, 0] and keyFilters [name of column 3,
	 * name of column 0].
	 */
	protected final List<Integer> sourceKeys;
	protected final List<Integer> targetKeys;
	protected final List<TypeSerializer<?>> keySerializers;
	protected final List<TypeInformation<?>> keyTypeInformations;
	protected final List<String> keyFilters;
	protected QueryOptions queryOptions;

	public AbstractHologresLookupFunction(
			String sqlTableName,
			BaseRowTypeInfo rowTypeInfo,
			IndexKey index,
			HologresConnectionParam param,
			CacheStrategy cacheStrategy) {
		super(sqlTableName, index, cacheStrategy);
		this.sqlTableName = sqlTableName;
		this.param = param;
		this.cacheStrategy = cacheStrategy;

		this.rowTypeInfo = rowTypeInfo;
		this.fieldLength = rowTypeInfo.getArity();
		this.fieldTypes = new DataType[fieldLength];
		for (int i = 0; i < fieldLength; i++) {
			this.fieldTypes[i] = DataType.getType(rowTypeInfo.getTypeAt(i));
		}
		this.fieldNames = rowTypeInfo.getFieldNames();

		for (int i = 0; i < fieldLength; i++) {
			fieldTypes[i] = DataType.getType(rowTypeInfo.getTypeAt(i));
			// Lower-casing here means the projection in createQueryOptions and the key filters use
			// the same spelling.
			fieldNames[i] = fieldNames[i].toLowerCase();
			LOG.info("Index = {}, fieldName = {}, fieldType = {}.", i, fieldNames[i], fieldTypes[i]);
		}

		this.sourceKeys = new ArrayList<>();
		this.targetKeys = new ArrayList<>();
		this.keySerializers = new ArrayList<>();
		this.keyTypeInformations = new ArrayList<>();
		this.keyFilters = new ArrayList<>();
		List<Integer> indexCols = index.getDefinedColumns();
		for (int i = 0; i < indexCols.size(); i++) {
			// Key values are read from positions 0..n-1 of the input row, in index column order,
			// so the source position is just i.
			sourceKeys.add(i);
			int targetIdx = indexCols.get(i);
			targetKeys.add(targetIdx);
			keyFilters.add(fieldNames[targetIdx]);

			TypeInformation<?> type = rowTypeInfo.getTypeAt(targetIdx);
			// Each serializer is created from a fresh default ExecutionConfig.
			TypeSerializer<?> serializer = type.createSerializer(new ExecutionConfig());
			keySerializers.add(serializer);
			keyTypeInformations.add(type);
		}
	}

	public void openConnection(Configuration parameters) {
		LOG.info("Initiating connection to database [{}] / table[{}]", param.getDatabase(), param.getTable());
		// The projection covers every field in schema order, and parseToRow relies on cells coming
		// back in that same order.
		queryOptions = createQueryOptions();
		try {
			blinkStore = BlinkStore.get(HologresUtils.getConf(getRuntimeContext(), param), param.getDatabase());
			table = new AtomicReference<>(blinkStore.getTable(param.getTable()));
		} catch (Exception e) {
			LOG.error(
					"exception when open blink store, store name = {}, table name = {}, with cause {}",
					param.getDatabase(),
					sqlTableName,
					e
			);
			// Any failure to reach the store or the table is rethrown unchecked, so opening the
			// function fails.
			throw new RuntimeException("Fail to connect to blink store table:" + sqlTableName, e);
		}
		LOG.info("Successfully initiated connection to database [{}] / table[{}]", param.getDatabase(),
				param.getTable());
	}

	public void closeConnection() {
		LOG.error(
				"Closing blink store, database = {}, table name = {}, with cause {}");
		if (blinkStore != null) {
			try {
				blinkStore.close();
			} catch (Exception e) {
				LOG.error(
						"Exception when close blink store, database = {}, table = {}, with cause {}",
						param.getDatabase(),
						param.getTable(),
						e
				);
				throw new RuntimeException("Fail to close connection for table:" + sqlTableName, e);
			} finally {
				// Cleared in finally, so a later close call skips the store even if this close
				// threw.
				blinkStore = null;
			}
		}
	}

	protected Object getSourceKey(BaseRow source) {
		// Builds the cache key from the leading key fields of the input row; callers treat a null
		// result as an empty key that joins to nothing.
		return getKey(source, sourceKeys, keyTypeInformations, keySerializers);
	}

	private QueryOptions createQueryOptions() {
		List<String> projectList = Lists.newArrayListWithCapacity(fieldNames.length);
		projectList.addAll(Arrays.asList(fieldNames));

		return new QueryOptions(projectList);
	}

	protected GenericRow parseToRow(RowData rowData) {
		GenericRow resultRow = new GenericRow(fieldLength);
		// A count mismatch fails fast with IllegalArgumentException instead of assigning cells to
		// the wrong fields.
		Preconditions.checkArgument(fieldLength == rowData.getCells().size(),
				"fieldLength = " + fieldLength + ", cell size = " + rowData.getCells().size());
		for (int i = 0; i < fieldLength; i++) {
			// Cell i is converted with the type of field i; for example, with three fields, cell 2
			// uses fieldTypes[2].
			resultRow.update(i, HologresUtils.convertToInternalObject(rowData.getCells().get(i), fieldTypes[i]));
		}
		return resultRow;
	}

	@Override
	public TypeInformation<BaseRow> getProducedType() {
		return rowTypeInfo;
	}
}
