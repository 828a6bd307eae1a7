/*
 * Writes rows to one table through the PostgreSQL COPY protocol, with one COPY stream per shard
 * that this subtask owns. In open, the subtask reads the shard count and picks its shard ids. It
 * pins a shared connection, and one new connection per shard, to that shard list. It then opens a
 * COPY FROM STDIN stream on each new connection, keyed by shard id. writeRecord sends each record
 * to the stream for its shard id in f0, and close ends every COPY before closing all connections.
 * open must run before writeRecord, and records may only carry shard ids that open prepared.
 */
package com.alibaba.blink.connectors.hologres.table.sink;

import com.alibaba.blink.connectors.hologres.table.config.JDBCOptions;
import com.alibaba.blink.connectors.hologres.table.utils.JDBCUtils;
import com.alibaba.blink.store.client.util.ShardLocateTool;
import com.alibaba.blink.streaming.connectors.common.MetricUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.flink.api.common.io.RichOutputFormat;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.Meter;
import org.apache.flink.table.types.RowType;
import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;
import org.postgresql.PGConnection;
import org.postgresql.copy.PGCopyOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** OutputFormat emitting bulkloaded record to sink. */
public class HologresBulkloadOutputFormat extends RichOutputFormat<Tuple2<Integer, Row>> {

    private static final Logger LOG = LoggerFactory.getLogger(HologresBulkloadOutputFormat.class);

    private static final long serialVersionUID = -8987748837555210779L;

    /**
     * Connection settings, plus the table and delimiter used in both the COPY statement and
     * format.
     */
    private final JDBCOptions options;
    /**
     * Row type used to render each field as text; the constructor rejects null.
     */
    private final RowType resultDataType;

    /**
     * Sink throughput meter, marked once per record.
     */
    private transient Meter sinkInTps;

    /**
     * Shard locator; only its number of shard locations is used here.
     */
    private transient ShardLocateTool tool;
    /**
     * Shard ids assigned to this subtask; each gets exactly one COPY stream and connection.
     */
    private transient List<Integer> shardIds;
    /**
     * Shared connection that also gets the target shard list; it is closed last by
     * closeConnections and then set to null.
     */
    private transient Connection conn;
    /**
     * Shard id to COPY stream; close sets it to null, so a second close does nothing.
     */
    private transient Map<Integer, PGCopyOutputStream> outputStreamMap;
    /**
     * Connections backing the COPY streams, in creation order, all closed by closeConnections.
     */
    private transient List<Connection> copyConns;

    public HologresBulkloadOutputFormat(JDBCOptions options, RowType resultDataType) {
        this.options = options;
        this.resultDataType = Preconditions.checkNotNull(resultDataType);
    }

    @Override
    public void open(int taskNumber, int numTasks) throws IOException {
        sinkInTps = MetricUtils.registerSinkInTps(getRuntimeContext());

        LOG.info("Opening sink subtask {} among {} total subtasks.", taskNumber, numTasks);
        tool = JDBCUtils.getTool(options);
        int numOfShards = tool.getShardLocations().size();

        // Uses the same utility that the table sink's partitioner uses to map shards to subtasks;
        // writeRecord only finds streams for ids in this list.
        shardIds = SinkShardPartitionerUtil.getShardIds(taskNumber, numTasks, numOfShards);
        outputStreamMap = new HashMap<>();
        copyConns = new ArrayList<>();

        conn = JDBCUtils.getOrCreateConnection(options);
        // For shard ids [3, 7] this gives "3,7", so the statement becomes SET
        // hg_experimental_target_shard_list='3,7'.
        String shardLists =
                String.join(
                        ",", shardIds.stream().map(e -> e + "").collect(Collectors.toList()));
        String setTargetList =
                String.format(
                        "SET hg_experimental_target_shard_list='%s'", shardLists);
        LOG.info("Setting shard list as '{}' for copy manager", setTargetList);
        // A failure here throws a RuntimeException, so open aborts before any COPY stream exists.
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate(setTargetList);
        } catch (SQLException e) {
            throw new RuntimeException("Failed setting target shard list", e);
        }
        // Each shard gets its own COPY stream on a fresh connection, restricted to the same shards
        // as conn, so one subtask holds one connection per owned shard plus conn.
        for (int id : shardIds) {
            // The statement text does not depend on id; with delimiter "," it reads COPY t FROM
            // STDIN WITH DELIMITER AS e',' CSV.
            String copySql = String.format(
                    "COPY %s FROM STDIN WITH DELIMITER AS e'%s' CSV",
                    options.getTable(), options.getDelimiter());
            LOG.info("Building output stream {}", id);
            try {
                Connection copyConn = JDBCUtils.createConnection(options);
                // The connection is recorded before use so that closeConnections reaches it even
                // if later steps of this shard fail.
                copyConns.add(copyConn);
                try (Statement statement = copyConn.createStatement()) {
                    statement.executeUpdate(setTargetList);
                }
                // The cast requires the JDBC connection to come from the PostgreSQL driver; 10000
                // is the stream's buffer size.
                PGCopyOutputStream outputStream =
                        new PGCopyOutputStream(
                                (PGConnection) copyConn,
                                copySql,
                                10000);
                LOG.info("Finish building output stream {}", id);
                outputStreamMap.put(id, outputStream);
            } catch (SQLException e) {
                LOG.error("Failed running copy manager", e);
                throw new RuntimeException(e);
            }
        }
        LOG.info("Finished opening sink subtask {} among {} total subtasks.", taskNumber, numTasks);
    }

    @Override
    public void configure(Configuration configuration) {}

    @Override
    public void writeRecord(Tuple2<Integer, Row> record) throws IOException {
        // The event is counted before the write, so rows whose write throws are counted too.
        sinkInTps.markEvent();
        // A shard id with no stream in the map yields null here, so the routing upstream must
        // match shardIds.
        outputStreamMap.get(record.f0).write(format(record.f1));
    }

    /**
     * Values are joined with the same delimiter the COPY statement declares, and each row ends
     * with a newline, in UTF-8, the client encoding of the driver's connections.
     */
    private byte[] format(Row row) {
        // If the fields render as a and 1 and the delimiter is ",", the bytes sent are "a,1\n".
        return (String.join(
                options.getDelimiter(), RowSerializationUtil.rowToStringArray(row, resultDataType))
                + "\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        LOG.info("Closing HoloJDBCBatchTableOutputFormat");
        // The map is null if open never ran or close already finished, and then there is nothing
        // to end or close.
        if (outputStreamMap != null) {
            for (PGCopyOutputStream os : outputStreamMap.values()) {
                try {
                    // endCopy finishes each COPY; the first failure stops the loop and closes
                    // the connections, which aborts the COPYs not yet ended.
                    os.endCopy();
                } catch (SQLException e) {
                    closeConnections();
                    throw new IOException("Failed ending PGCopyOutputStream", e);
                }
            }
            closeConnections();
            // Clearing the map makes a repeated close skip ending the COPYs a second time.
            outputStreamMap = null;
        }
    }

    /**
     * Closes the per-stream connections and the shared connection.
     */
    private void closeConnections() {
        // Every connection gets a close attempt; failures are only logged, so the rest still
        // close.
        for (Connection copyConn : copyConns) {
            try {
                copyConn.close();
            } catch (SQLException e) {
                LOG.warn("Failed closing copy connection", e);
            }
        }
        // Setting conn to null in finally ensures it is never closed twice, even when close
        // throws.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOG.warn("Failed closing jdbc connection", e);
            } finally {
                conn = null;
            }
        }
    }
}
