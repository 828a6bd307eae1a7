/*
 * Routes rows of a partitioned parent table to the child table that holds their partition value.
 * On first use it asks FrontendClient for the partition column's name and finds that column's id
 * in the parent schema. Each new value is then resolved to a partition name through
 * FrontendClient, its schema is fetched with GetTableSchemaRequest, and the result is cached by
 * the value's string form.
 */
package com.alibaba.blink.store.client.util;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.rpc.request.GetTableSchemaRequest;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PartitionTableRouter {
    private static Logger LOG = LoggerFactory.getLogger(PartitionTableRouter.class);

    private final Table parentTable;
    private final Configuration configuration;
    private Map<String, Table> partitionValueToTables;
    private FrontendClient frontendClient;
    private String partitionCol;
    private int partitionColId;
    /**
     * Set by getDestTable after init succeeds, so an init that throws is repeated on the next
     * call.
     */
    private boolean initiated = false;

    public PartitionTableRouter(Table parentTable, Configuration configuration) {
        this.parentTable = parentTable;
        this.configuration = configuration;
        this.frontendClient = FrontendClient.newFrontendClient(configuration);
        this.partitionValueToTables = new HashMap<>();
    }

    public void init() throws SQLException {
        partitionCol = frontendClient.getPartitionColName(parentTable.getTableName());
        // The schema lookup needs the lowercase name returned from the catalog to be a key in the
        // schema map, or get returns null.
        partitionColId = parentTable.getSchema().getSchemaMap().get(partitionCol).getColumnId();
        LOG.info(parentTable.getTableName() + "'s partition column is " + partitionCol);
    }

    public Table getDestTable(List<Cell> row) throws RpcException, SQLException {
        if (!initiated) {
            init();
            initiated = true;
        }
        // Column ids count from 1, so id 3 needs at least three cells and reads index 2.
        if (row.size() < partitionColId) {
            throw new RuntimeException("Could not find partition values.");
        }
        Cell partitionValue = row.get(partitionColId - 1);
        Table partitionTable = partitionValueToTables.get(partitionValue.getString());
        // A cache miss costs one catalog query and one schema request, and after that the same
        // value is served from the map.
        if (partitionTable == null) {
            String partitionTableName = frontendClient.getPartitionTable(parentTable.getTableName(), partitionValue.getString());
            partitionTable = new GetTableSchemaRequest(parentTable.getSmProxyService(), partitionTableName).handle();
            partitionValueToTables.put(partitionValue.getString(), partitionTable);
        }
        return partitionTable;
    }
}
