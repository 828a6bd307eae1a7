/*
 * Fetches access tokens, table metadata, partition details and shard counts from a frontend over
 * the PostgreSQL JDBC driver. Every query goes through executeSql, which opens a new connection
 * for each attempt. It retries failed attempts with short random pauses, but throws connection
 * setup failures at once as SqlExceptionShouldNotRetry. Before most queries, initializeIfNeeded
 * reads a meta version once into static state that all instances share. That version decides which
 * catalog function or property tables a query names. Each query passes a SqlResultParser lambda
 * that turns the open result set into the returned object.
 */
package com.alibaba.blink.store.client.util;

import com.alibaba.blink.store.core.ActorLocation;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.common.Pair;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.util.ExceptionUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.postgresql.util.PSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrontendClient {
    private static Logger LOG = LoggerFactory.getLogger(FrontendClient.class);
    /**
     * Shared by every FrontendClient in the JVM; once set to true it is never reset, so the
     * version query runs at most until its first success.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Stays 0 when the server rejects the version parameter or returns no row, and 0 selects the
     * older function and table names.
     */
    private static AtomicInteger metaVersion = new AtomicInteger(0);
    private String feAddr;
    private String userName;
    private String password;
    private String database;

    static {
        try {
            // Loading the driver class registers it with DriverManager; if loading fails, the
            // stack trace is only printed and class initialization still completes.
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static FrontendClient newFrontendClient(Configuration conf) {
        String holoFrontendIp = conf.getString(
                "holo.frontend.host", "0.0.0.0");
        int holoFrontendPort = conf.getInteger(
                "holo.frontend.server.port", 65432);
        String feAddr = holoFrontendIp + ":" + holoFrontendPort;
        String userName = conf.getString(
                "holo.frontend.username", "postgres");
        String password = conf.getString(
                "holo.frontend.password", "postgres");
        String db = conf.getString(
                "holo.frontend.database", "postgres");
        return new FrontendClient(feAddr, userName, password, db);
    }

    public FrontendClient(String feAddr, String userName, String password, String database) {
        this.feAddr = feAddr;
        this.userName = userName;
        this.password = password;
        this.database = database;
    }

    /**
     * Loops until initialized is true, making one executeSql attempt per pass, and each failed
     * attempt pauses 0 to 49 ms inside executeSql. A server that does not know the parameter still
     * counts as initialized, with version 0.
     */
    private void initializeIfNeeded() throws SQLException {
        String sql = "show hg_internal_meta_version;";
        int retryNum = 0;
        while (!initialized.get()) {
            retryNum += 1;
            try {
                executeSql(sql, res -> {
                    if (res.next()) {
                        // When the query returns no row, initialization still completes with the
                        // version unchanged.
                        metaVersion.set(res.getInt("hg_internal_meta_version"));
                    }
                    return null;
                });
                // Set only after the query succeeded, so a thrown exception leaves the next call
                // to try again.
                initialized.set(true);
            } catch (SQLException e) {
                // Checked before the error kind, so on the 1001st failed pass a RuntimeException
                // is thrown whatever the cause.
                if (retryNum > 1000) {
                    throw new RuntimeException("Failed to query Hologres's version");
                }
                if (e instanceof PSQLException && e.getMessage().contains("unrecognized configuration parameter")) {
                    // The server does not know hg_internal_meta_version; keep the default meta version
                    initialized.set(true);
                } else if (e instanceof SqlExceptionShouldNotRetry) {
                    // Rethrown as the original checked exception with initialized still false, so
                    // the next public call starts the loop over.
                    throw e;
                } else {
                    LOG.error("Execute sql " + sql + " failed: " + ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

    private Object executeSql(String sql, SqlResultParser parser) throws SQLException {
        return executeSql(sql, 1, parser);
    }

    /**
     * Returns the parser's result from the first attempt that succeeds. A SQLException thrown by
     * the parser itself counts as a failed attempt and is retried, while a RuntimeException from
     * the parser leaves at once with no retry. The parser must read everything it needs before
     * returning, because try-with-resources closes the result set, statement and connection right
     * afterwards.
     */
    private Object executeSql(String sql, int retryTime, SqlResultParser parser) throws SQLException {
        int retried = 0;
        SQLException lastException = null;
        while (retried < retryTime) {
            try (Connection connection = DriverManager.getConnection(getConnectionUrl(feAddr, database), userName, password);
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)
            ) {
                return parser.parse(resultSet);
            } catch (SQLException e) {
                // The driver's message text decides the case: an SSL setup failure or a refused
                // connection is wrapped and thrown without a pause, and any other SQLException is
                // kept for a later retry.
                if (e.getMessage().contains("An error occurred while setting up the SSL connection") ||
                    e.getMessage().contains("Check that the hostname and port are correct and that the postmaster is accepting TCP/IP connections.")) {
                    // Connection setup failures are not retried
                    throw new SqlExceptionShouldNotRetry(e);
                } else {
                    lastException = e;
                }
                try {
                    // Sleeps a random 0 to 49 ms so that concurrent clients do not retry in
                    // lockstep. An interrupt restores the interrupt flag and ends the retries
                    // with the last failure.
                    Thread.sleep(new Random().nextInt(50));
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                retried++;
            }
        }
        // Reached after retryTime failed attempts, or earlier after an interrupt, carrying the
        // most recent failure.
        throw lastException;
    }

    private static String getConnectionUrl(String feAddr, String database) {
        // preferQueryMode=simple makes the PostgreSQL driver send each statement with the simple
        // query protocol instead of server-side prepared statements.
        return "jdbc:postgresql://" + feAddr + "/" + database + "?preferQueryMode=simple";
    }

    // Escape single quotes for use inside an SQL string literal
    private static String escapeLiteral(String value) {
        // Doubles each quote, so O'Brien becomes O''Brien. A null passes through, and
        // String.format then renders it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads only the first row. A failed access check, a malformed address or a missing row ends
     * in a RuntimeException, which executeSql passes on without retrying.
     */
    private FrontendAccessToken parseFrontendAccessToken(ResultSet res, String table) throws SQLException {
        if (res.next()) {
            boolean passed = res.getBoolean("check_passed");
            if (!passed) {
                throw new RuntimeException("Please make sure " + userName + " has right access to table " + table);
            }
            String storeMasterAddr = res.getString("master_url");
            String token = res.getString("token");
            int rpcVersion = res.getInt("rpc_version");
            // The format of storeMasterAddr is
            // ip_port_instanceId_storeMasterId_con_number
            // where instanceId, storeMasterId, con_number are unsigned long
            // if rpcVersion = 2
            // it may be ip_port_instanceId_storeMasterId_con_number_feVip1#proxyVip1#feVip2#proxyVip2
            // feVip and proxyVip represent the Frontend and its proxy address
            String[] location = storeMasterAddr.split("_");
            LOG.debug("Got StoreMaster address: " + storeMasterAddr);
            // Fewer than five parts are rejected. A port that is not a number makes
            // Integer.valueOf throw NumberFormatException.
            if (location.length < 5) {
                throw new RuntimeException("Get wrong store master address " + storeMasterAddr);
            }
            ServerName serverName = new ActorLocation(location[0],
                    Integer.valueOf(location[1]),
                    Long.parseUnsignedLong(location[2]),
                    Long.parseUnsignedLong(location[3]),
                    Long.parseUnsignedLong(location[4]));
            ServerName proxyServer = null;
            // Version 2 needs the sixth part, because without it the else branch below rejects any
            // version other than 1. Version 1 ignores any extra parts and gets no proxy.
            if (rpcVersion == 2 && location.length > 5) {
                String[] vimMaps = location[5].split("#");
                // The sixth part holds frontend#proxy pairs, so "a:1#b:2#c:3#d:4" maps a:1 to b:2
                // and c:3 to d:4. An odd count leaves a frontend without its proxy and is
                // rejected.
                if (vimMaps.length % 2 != 0) {
                    throw new RuntimeException("Get wrong store master address " + storeMasterAddr);
                } else {
                    Map<String, String> feVip2ProxyVip = new HashMap<>();
                    for (int i = 0; i < vimMaps.length; i += 2) {
                        feVip2ProxyVip.put(vimMaps[i], vimMaps[i + 1]);
                    }
                    // Matches the configured host:port string exactly. When there is no match, the
                    // error is only logged and the token is returned with a null proxy.
                    if (!feVip2ProxyVip.containsKey(feAddr)) {
                        LOG.error("Vip map configuration " + storeMasterAddr +
                                "does not contains current fe vip: " + feAddr);
                    } else {
                        // The proxy value must be host:port, and the text after the first colon is
                        // parsed as the port.
                        String[] proxyVip = feVip2ProxyVip.get(feAddr).split(":");
                        LOG.info("Using rpc proxy service: " + feVip2ProxyVip.get(feAddr));
                        proxyServer = new ServerName(proxyVip[0], Integer.valueOf(proxyVip[1]));
                    }
                }
            } else if (rpcVersion != 1) {
                throw new RuntimeException("Get wrong store master address " + storeMasterAddr);
            }
            return new FrontendAccessToken(serverName, token, rpcVersion, proxyServer);
        }
        throw new RuntimeException("Failed to get access token from " + feAddr);
    }

    /**
     * Meta version 8 or above selects the newer ACL function. The query is tried up to 100 times,
     * and a final SQLException comes back wrapped in a RuntimeException. A
     * SqlExceptionShouldNotRetry from initializeIfNeeded still leaves as a checked exception.
     */
    public FrontendAccessToken getFrontendAccessToken(String table, String permission) throws SQLException {
        initializeIfNeeded();
        String function = metaVersion.get() >= 8? "hologres.hg_internal_acl_check" : "public.holo_acl_check";
        String sql = String.format("SELECT * FROM %s('%s', '%s');", function, escapeLiteral(table), escapeLiteral(permission));
        try {
            return (FrontendAccessToken) executeSql(sql, 100, res -> parseFrontendAccessToken(res, table));
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    // Return schema and table name
    private static Pair<String, String> getSchemaAndTableName(String name) {
        // "Sales.Orders" gives ("sales", "orders"), "orders" gives ("public", "orders"), and
        // "a.b.c" is rejected. The dot is escaped because split takes a regular expression.
        String[] schemaAndTable = name.split("\\.");
        if (schemaAndTable.length > 2) {
            throw new RuntimeException("Table name is in wrong format.");
        }
        String schemaName = schemaAndTable.length == 2? schemaAndTable[0] : "public";
        String tableName = schemaAndTable.length == 2? schemaAndTable[1] : name;
        // All lower case for matching pg
        return new Pair<>(schemaName.toLowerCase(), tableName.toLowerCase());

    }

    /**
     * Holds a table id and a table group name, built by getTableMeta only when two matching
     * property rows were counted.
     */
    public static class TableMeta {
        private final Integer tableId;
        private final String tgName;

        TableMeta(Integer tableId, String tgName) {
            this.tableId = tableId;
            this.tgName = tgName;
        }

        public int getTableId() {
            return tableId;
        }

        public String getTgName() {
            return tgName;
        }

        @Override
        public String toString() {
            return String.format("table_id: %s, table_group: %s", tableId, tgName);
        }
    }

    public TableMeta getTableMeta(String table) throws SQLException {
        initializeIfNeeded();
        String tableName = metaVersion.get() >= 9? "hologres.hg_table_properties" : "hologres.holo_table_properties";
        Pair<String, String> schemaAndTable = getSchemaAndTableName(table);
        // Meta version 9 or above reads the newer property table. The query is tried up to 1000
        // times, and its property rows are matched by key.
        String sql = String.format("select property_key, property_value from %s where table_namespace = '%s' and table_name='%s';", tableName, escapeLiteral(schemaAndTable.getLeft()), escapeLiteral(schemaAndTable.getRight()));
        try {
            return (TableMeta) executeSql(sql, 1000, rs -> {
                Integer tableId = null;
                String tgName = null;
                // With rows table_id=42 and table_group=tg1, found reaches 2 and TableMeta(42,
                // "tg1") is returned. One match throws without retry, and no match returns null.
                int found = 0;
                while (rs.next()) {
                    if (rs.getString("property_key").equals("table_id")) {
                        // Parsed as unsigned, so a value above Integer.MAX_VALUE becomes a
                        // negative int rather than failing.
                        tableId = Integer.parseUnsignedInt(rs.getString("property_value"));
                        found += 1;
                    } else if (rs.getString("property_key").equals("table_group")) {
                        tgName = rs.getString("property_value");
                        found += 1;
                    }
                }
                if (found == 2) {
                    return new TableMeta(tableId, tgName);
                } else if (found == 1) {
                    throw new RuntimeException("Table " + table + "'s table_id and table_group property does not coexist");
                }
                return null;
            });
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does not need the meta version. The query expands each partitioned table's key column
     * positions with unnest and joins them to information_schema.columns to get names. Only the
     * first row is used, and the query has no ORDER BY. A table that is not partitioned throws
     * IllegalArgumentException, which is not retried.
     */
    public String getPartitionColName(String table) throws SQLException {
        Pair<String, String> schemaAndTable = getSchemaAndTableName(table);
        String sql = String.format("select\n" +
                "    par.relnamespace::regnamespace::text as schema,\n" +
                "    par.relname as table_name,\n" +
                "    partnatts as num_columns,\n" +
                "    column_index,\n" +
                "    col.column_name\n" +
                "from\n" +
                "    (select\n" +
                "         partrelid,\n" +
                "         partnatts,\n" +
                "         case partstrat\n" +
                "              when 'l' then 'list'\n" +
                "              when 'r' then 'range' end as partition_strategy,\n" +
                "         unnest(partattrs) column_index\n" +
                "     from\n" +
                "         pg_partitioned_table) pt\n" +
                "join\n" +
                "    pg_class par\n" +
                "on\n" +
                "    par.oid = pt.partrelid\n" +
                "join\n" +
                "    information_schema.columns col\n" +
                "on\n" +
                "    col.table_schema = par.relnamespace::regnamespace::text\n" +
                "    and col.table_name = par.relname\n" +
                "    and ordinal_position = pt.column_index where table_schema='%s' and table_name='%s';", escapeLiteral(schemaAndTable.getLeft()), escapeLiteral(schemaAndTable.getRight()));
        return (String) executeSql(sql, 1000, rs -> {
            String columnName = null;
            if (rs.next()) {
                columnName = rs.getString("column_name");
            }
            if (columnName == null) {
                throw new IllegalArgumentException("Table " + table + " is not a partitioned table.");
            }
            return columnName;
        });
    }

    public String getPartitionTable(String parentTable, String partitionValue) throws SQLException {
        String expectedExpression = "FOR VALUES IN ('" + partitionValue + "')";
        Pair<String, String> schemaAndTable = getSchemaAndTableName(parentTable);
        // The recursive query walks pg_inherits downward from the parent, so nested sub-partitions
        // are listed as well as direct children.
        String sql = String.format("with recursive inh as (\n" +
                "   select i.inhrelid, null::text as parent\n" +
                "   from pg_catalog.pg_inherits i\n" +
                "     join pg_catalog.pg_class cl on i.inhparent = cl.oid\n" +
                "     join pg_catalog.pg_namespace nsp on cl.relnamespace = nsp.oid\n" +
                "   where nsp.nspname = '%s'\n" +
                "     and cl.relname = '%s'\n" +
                "   union all\n" +
                "   select i.inhrelid, (i.inhparent::regclass)::text\n" +
                "   from inh\n" +
                "   join pg_catalog.pg_inherits i on (inh.inhrelid = i.inhparent)\n" +
                ")\n" +
                "select c.relname as partition_name,\n" +
                "        n.nspname as partition_schema,\n" +
                "        pg_get_expr(c.relpartbound, c.oid, true) as partition_expression,\n" +
                "        pg_get_expr(p.partexprs, c.oid, true) as sub_partition,\n" +
                "        parent,\n" +
                "        case p.partstrat\n" +
                "          when 'l' then 'LIST'\n" +
                "          when 'r' then 'RANGE'\n" +
                "        end as sub_partition_strategy\n" +
                "from inh\n" +
                "   join pg_catalog.pg_class c on inh.inhrelid = c.oid\n" +
                "   join pg_catalog.pg_namespace n on c.relnamespace = n.oid\n" +
                "   left join pg_partitioned_table p on p.partrelid = c.oid\n" +
                "order by n.nspname, c.relname;\n", escapeLiteral(schemaAndTable.getLeft()), escapeLiteral(schemaAndTable.getRight()));
        return (String) executeSql(sql, 1000, rs -> {
            String partitionTable = null;
            while (rs.next()) {
                String partitionExpression = rs.getString("partition_expression");
                // Compares the bound text from pg_get_expr exactly, so value cn matches only FOR
                // VALUES IN ('cn') and not a bound listing several values. When more than one row
                // matches, the last one wins.
                if (partitionExpression.equals(expectedExpression)) {
                    partitionTable = rs.getString("partition_name");
                }
            }
            if (partitionTable == null) {
                throw new IllegalArgumentException("Could not find partition table for partition value " + partitionValue);
            }
            return partitionTable;
        });
    }

    /**
     * Joins the table's table_group property to that group's shard_count property. It makes a
     * single attempt and returns -1 when no row comes back.
     */
    public int getShardSize(String table) throws SQLException {
        initializeIfNeeded();
        Pair<String, String> schemaAndTable = getSchemaAndTableName(table);
        String tableProperty = metaVersion.get() >= 9? "hologres.hg_table_properties" : "hologres.holo_table_properties";
        String tgProperty = metaVersion.get() >= 9? "hologres.hg_table_group_properties" : "hologres.holo_table_group_properties_v1";
        return (int) executeSql(
                String.format("select tg.property_value from " +
                        "(select * from %s where table_namespace='%s' and table_name = '%s' and property_key = " +
                        "'table_group') as a join %s as tg on a.property_value = tg.tablegroup_name " +
                        "where tg.property_key='shard_count';", tableProperty, escapeLiteral(schemaAndTable.getLeft()),
                        escapeLiteral(schemaAndTable.getRight()), tgProperty), rs -> {
                    if (rs.next()) {
                        return rs.getInt("property_value");
                    }
                    return -1;
                });
    }

    /**
     * Gets the result set while it is still open. A SQLException thrown here is treated by
     * executeSql as a failed attempt that may be retried.
     */
    private interface SqlResultParser {
        Object parse(ResultSet resultSet) throws SQLException;
    }
}
