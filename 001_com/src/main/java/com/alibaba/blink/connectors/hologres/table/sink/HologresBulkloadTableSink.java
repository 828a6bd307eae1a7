/*
 * Sets up the shard-routed COPY pipeline for one table. The constructor asks the Hologres frontend
 * for a shard locator, keeps the shard count and builds a single output format. emitDataStream
 * drops delete messages, tags each row with its shard id in MyMapper, and sends it through
 * MyKeySelector and MyPartitioner to the subtask that owns the shard. The output format then
 * writes it to that shard's COPY stream. Bounded input takes the same path. The schema methods
 * report the fixed schema, while configure, setKeyFields and setIsAppendOnly leave it unchanged.
 */
package com.alibaba.blink.connectors.hologres.table.sink;

import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.hologres.client.Hologres;

import java.io.IOException;
import java.util.Map;

import org.apache.flink.api.common.functions.MapFunction;
import org.apache.flink.api.common.functions.Partitioner;
import org.apache.flink.api.java.functions.KeySelector;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.datastream.DataStreamSink;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.sinks.TableSink;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.table.types.RowType;
import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** TableSink to bulkload data into Hologres through COPY, routed by shard. */
public class HologresBulkloadTableSink extends AbstractHologresTableSink {

    private static final Logger LOG = LoggerFactory.getLogger(HologresBulkloadTableSink.class);

    /**
     * Connection and table settings shared with the output format.
     */
    private final JDBCOptions options;
    /**
     * Table schema; its column types drive both shard location and the reported record type.
     */
    private final RichTableSchema schema;

    /**
     * Result row type handed to the output format for rendering rows as text.
     */
    private RowType resultRowTypeInfo;
    /**
     * Created once in the constructor and passed to writeUsingOutputFormat.
     */
    private HologresBulkloadOutputFormat outputFormat;

    /**
     * Shard locator used here for the shard count and inside MyMapper to locate each row.
     */
    private ShardLocateTool tool;
    /**
     * Shard count fixed at construction; MyPartitioner builds its mapping from it.
     */
    private int numOfShards;

    public HologresBulkloadTableSink(JDBCOptions options, RichTableSchema schema) {
        LOG.info("Creating HoloJDBCBatchTableSink");
        this.options = options;
        this.schema = schema;
        this.resultRowTypeInfo = (RowType) schema.getResultRowType();
        this.outputFormat = new HologresBulkloadOutputFormat(options, resultRowTypeInfo);

        // Any RPC or IO failure while reaching the frontend fails sink creation with a
        // RuntimeException naming the endpoint.
        try {
            this.tool =
                    Hologres.getShardLocateTool(
                            options.getEndpoint(),
                            options.getDatabase(),
                            options.getUsername(),
                            options.getPassword(),
                            options.getTable());
        } catch (RpcException | IOException e) {
            throw new RuntimeException(
                    String.format("Failed connecting to frontend %s", options.getEndpoint()), e);
        }
        this.numOfShards = tool.getShardLocations().size();
        LOG.info(
                "Finished creating HoloJDBCBatchTableSinkT for table {} with {} shards",
                options.getTable(),
                numOfShards);
    }

    /**
     * The sink operator is named from toString plus "-batch", e.g.
     * HologresBulkloadTableSink-db.t-batch.
     */
    @Override
    public DataStreamSink<?> emitDataStream(DataStream<Tuple2<Boolean, Row>> dataStream) {
        // Records are tagged with their shard id, then routed so that all rows of one shard reach
        // the single subtask that writes it. COPY only appends, so delete messages (flag false)
        // are dropped rather than written as rows.
        return dataStream
                .filter(input -> input.f0)
                .map(new MyMapper(tool, schema.getColumnTypes()))
                // route each record to the sink subtask that owns its shard
                .partitionCustom(new MyPartitioner(numOfShards), new MyKeySelector())
                .writeUsingOutputFormat(outputFormat)
                .name(String.format("%s-%s", toString(), "batch"));
    }

    @Override
    public DataStreamSink<?> emitBoundedStream(DataStream<Tuple2<Boolean, Row>> dataStream) {
        // Bounded input needs no different handling, since COPY writes the same way either way.
        return emitDataStream(dataStream);
    }

    /** MyMapper. */
    public static class MyMapper
            implements MapFunction<Tuple2<Boolean, Row>, Tuple2<Integer, Row>> {

        /**
         * Must not be null; the constructor checks this.
         */
        private final ShardLocateTool tool;
        /**
         * Column types used to render the row's values as text for shard location.
         */
        private final DataType[] types;

        public MyMapper(ShardLocateTool tool, DataType[] types) {
            this.tool = Preconditions.checkNotNull(tool);
            this.types = Preconditions.checkNotNull(types);
        }

        @Override
        public Tuple2<Integer, Row> map(Tuple2<Boolean, Row> input) throws Exception {
            // The shard is located from the row's values rendered as plain strings with the
            // schema's column types.
            int shardId =
                    tool.locateShard(RowSerializationUtil.rowToTextArray(input.f1, types))
                            .getShardId();
            // The row itself passes through unchanged; only the shard id is attached.
            return new Tuple2<>(shardId, input.f1);
        }
    }

    /** MyKeySelector. */
    public class MyKeySelector implements KeySelector<Tuple2<Integer, Row>, Integer> {
        @Override
        public Integer getKey(Tuple2<Integer, Row> input) throws Exception {
            // The shard id becomes the partition key, so MyPartitioner sees shard ids and not
            // rows.
            return input.f0;
        }
    }

    /** MyPartitioner. */
    public class MyPartitioner implements Partitioner<Integer> {

        /**
         * Built lazily on the first partition call, from the numPartitions passed then, and reused
         * on every later call.
         */
        private Map<Integer, Integer> shardToSinkSubtasks;
        private int numOfShards;

        public MyPartitioner(int numOfShards) {
            this.numOfShards = numOfShards;
        }

        @Override
        public int partition(Integer shardId, int numPartitions) {
            // Zero or negative partition counts are rejected before any mapping is built.
            Preconditions.checkArgument(
                    numPartitions > 0,
                    String.format(
                            "numPartitions should be larger than 0, but is %d", numPartitions));
            if (shardToSinkSubtasks == null) {
                shardToSinkSubtasks =
                        SinkShardPartitionerUtil.getShardIdToSubtaskMap(
                                numPartitions, numOfShards);
                LOG.info("Created shard to sink subtasks mapping: {}", shardToSinkSubtasks);
            }
            // The subtask index comes straight from the cached shard-to-subtask map.
            return shardToSinkSubtasks.get(shardId);
        }
    }

    @Override
    public DataType getRecordType() {
        // A row type built from the schema's column types and names.
        return DataTypes.createRowTypeV2(schema.getColumnTypes(), schema.getColumnNames());
    }

    @Override
    public DataType getOutputType() {
        // Each record is a tuple of the Boolean upsert flag and the row type above.
        return DataTypes.createTupleType(DataTypes.BOOLEAN, getRecordType());
    }

    @Override
    public String[] getFieldNames() {
        return schema.getColumnNames();
    }

    @Override
    public DataType[] getFieldTypes() {
        return schema.getColumnTypes();
    }

    @Override
    public TableSink<Tuple2<Boolean, Row>> configure(String[] fieldNames, DataType[] fieldTypes) {
        // ignore this to keep our schema
        return this;
    }

    /**
     * Key fields are ignored, since rows are routed by shard rather than by upsert key.
     */
    @Override
    public void setKeyFields(String[] keys) {}

    /**
     * The append-only hint is ignored; emitDataStream already filters out delete messages.
     */
    @Override
    public void setIsAppendOnly(Boolean isAppendOnly) {}

    @Override
    public String toString() {
        // For this class, with database db and table t, this gives HologresBulkloadTableSink-db.t.
        return String.format(
                this.getClass().getSimpleName() + "-%s.%s", options.getDatabase(),
                options.getTable());
    }
}
