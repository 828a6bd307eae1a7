/*
 * Exposes a Hologres table as a bounded source, optionally projected, that reads through
 * HologresBulkreadInputFormat. The constructor contacts the frontend to count the table's shards
 * and builds the row type from the selected columns. getDataStream turns those column names into a
 * SELECT template, which the input format narrows to one shard per split. The batch and stream
 * paths return the same stream.
 */
package com.alibaba.blink.connectors.hologres.table.source;

import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.connectors.hologres.table.utils.JDBCUtils;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.alibaba.hologres.client.Hologres;

import java.io.IOException;

import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSchema;
import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.sources.ProjectableTableSource;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.InternalType;
import org.apache.flink.table.types.RowType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HologresBulkreadTableSource implements BatchTableSource<BaseRow>, StreamTableSource<BaseRow>, ProjectableTableSource {
	private static final Logger LOG = LoggerFactory.getLogger(HologresBulkreadTableSource.class);

	private final JDBCOptions options;
	private final RichTableSchema schema;
	private RowType returnType;
	private ShardLocateTool tool;
	private int numOfShards;
	/**
	 * Indexes into the schema's columns, in output order; null means every column.
	 */
	private int[] selectFields = null;

	public HologresBulkreadTableSource(JDBCOptions options,
			RichTableSchema schema) {
		this(options, schema, null);
	}

	public HologresBulkreadTableSource(JDBCOptions options, RichTableSchema schema, int[] selectFields) {
		LOG.info("Creating HoloJDBCBatchTableSource");
		this.options = options;
		this.schema = schema;

		// The shard locator is fetched when the source is built, so each construction, each
		// projection included, connects to the frontend; failures surface as a RuntimeException
		// that names the endpoint.
		try {
			tool = Hologres.getShardLocateTool(options.getEndpoint(),
					options.getDatabase(),
					options.getUsername(),
					options.getPassword(),
					options.getTable());
		} catch (RpcException | IOException e) {
			throw new RuntimeException(String.format("Failed connecting to frontend %s", options.getEndpoint()), e);
		}
		// Only logged here; the input format counts the shards again when it creates splits.
		numOfShards = tool.getShardLocations().size();

		if (selectFields != null) {
			InternalType[] internalTypes = new InternalType[selectFields.length];
			String[] colNames = new String[selectFields.length];
			// Projected columns keep the order of selectFields, so {2, 0} yields column 2 and then
			// column 0.
			for (int i = 0; i < selectFields.length; i++) {
				internalTypes[i] = schema.getColumnTypes()[selectFields[i]];
				colNames[i] = schema.getColumnNames()[selectFields[i]];
			}
			returnType = new RowType(internalTypes, colNames);
		} else {
			returnType = new RowType(schema.getColumnTypes(), schema.getColumnNames());
		}

		LOG.info("Finished creating HoloJDBCBatchTableSource for table {} with {} shards", options.getTable(), numOfShards);
	}

	@Override
	public DataStream<BaseRow> getDataStream(StreamExecutionEnvironment execEnv) {
		// The template names only the returned columns; the input format adds the shard filter and
		// the COPY wrapping.
		final String query = JDBCUtils.getSimpleSelectFromStatement(options.getTable(), returnType.getFieldNames());
		LOG.info("Generated query template is: {}", query);

		final HologresBulkreadInputFormat input =
			new HologresBulkreadInputFormat(options, schema, returnType, query);

		return execEnv.createInput(input, input.getProducedType());
	}

	@Override
	public DataStream<BaseRow> getBoundedStream(StreamExecutionEnvironment execEnv) {
		return getDataStream(execEnv);
	}

	@Override
	public DataType getReturnType() {
		return returnType;
	}

	@Override
	public TableSchema getTableSchema() {
		// Describes the full schema, whatever projection is in effect.
		return SourceUtils.toTableSchema(schema);
	}

	@Override
	public String explainSource() {
		return this.getClass().getSimpleName() + ": [" + options.getTable() + "]";
	}

	@Override
	public TableStats getTableStats() {
		return null;
	}

	@Override
	public TableSource projectFields(int[] fields) {
		// Projection returns a new source over the same options and schema rather than changing
		// this one.
		return new HologresBulkreadTableSource(options, schema, fields);
	}
}
