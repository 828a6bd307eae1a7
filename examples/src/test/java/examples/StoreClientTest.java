/*
 * Exercises the store client against a HologresStandIn server that the class starts once and
 * shares with every test: BlinkStore and Table cover writes, reads, scans and shard lookup, and
 * FrontendClient and Hologres cover table metadata. All tests share the orders table but each uses
 * its own ids (1–3, 10–12, 20–25, 30–32, 40–41, 50), so no test depends on the order JUnit runs
 * them in. HologresStandIn also counts RPCs and injects error codes, which lets a test check
 * retries and shard layout refreshes. The last test drives RpcChannelPoolImpl directly against a
 * bare RPCServer.
 */
package examples;

import static examples.StoreExample.ALL;
import static examples.StoreExample.keys;
import static examples.StoreExample.pk;
import static examples.StoreExample.row;
import static examples.StoreExample.rows;
import static examples.StoreExample.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.blink.store.client.BlinkStore;
import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.QueryOptions;
import com.alibaba.blink.store.client.RowData;
import com.alibaba.blink.store.client.ScanOptions;
import com.alibaba.blink.store.client.Table;
import com.alibaba.blink.store.client.WriteOptions;
import com.alibaba.blink.store.client.WriteRequestPackager;
import com.alibaba.blink.store.client.rpc.ClusterEnvironment;
import com.alibaba.blink.store.client.util.FrontendClient;
import com.alibaba.blink.store.core.RPCServer;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.metric.MetricRegistryImpl;
import com.alibaba.blink.store.core.rpc.RpcChannelPoolImpl;
import com.alibaba.blink.store.core.rpc.RpcConstants;
import com.alibaba.blink.store.core.rpc.RpcException;
import com.alibaba.blink.store.core.rpc.ShardAssignLocator;
import com.alibaba.hologres.client.Hologres;

import hologres.standin.HologresStandIn;
import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;

/**
 * The store client jobs through BlinkStore / Table / FrontendClient / Hologres against the stand-in.
 */
public class StoreClientTest {

	static final String DB = "holo_store_test";
	/**
	 * Host and port in the host:port form that Hologres.getShardSize and getShardLocateTool take;
	 * a bare host is rejected in frontendAndHologresFacade.
	 */
	static final String FRONTEND = HologresStandIn.FRONTEND_HOST + ":" + HologresStandIn.FRONTEND_PORT;
	static HologresStandIn holo;
	static BlinkStore store;
	/**
	 * Shared by most tests, including the get helper; tables are opened once in start and never
	 * reopened.
	 */
	static Table t;
	/**
	 * Kept apart from orders so the scans see only ids 1–9, whatever the other tests have written.
	 */
	static Table scanned;
	static Table noShard;

	@BeforeClass
	public static void start() throws Exception {
		holo = new HologresStandIn(DB);
		// Four shards, which frontendAndHologresFacade expects from every shard size and location
		// count.
		holo.createTableGroup("tg", 4);
		holo.createTable("tg", "orders", "id", "id", "id INT64", "name STRING", "score DOUBLE");
		holo.createTable("tg", "scanned", "id", "id", "id INT64", "name STRING", "score DOUBLE");
		// The empty fourth argument is what tableWithoutShardColumns relies on for a table without
		// shard columns.
		holo.createTable("tg", "no_shard", "id", "", "id INT64", "name STRING", "score DOUBLE");
		// Tables must be created on the server before this, since getTable throws an RpcException
		// for an unknown table.
		store = BlinkStore.get(StoreExample.conf(DB), DB);
		t = store.getTable("orders");
		scanned = store.getTable("scanned");
		noShard = store.getTable("no_shard");
	}

	@AfterClass
	public static void stop() {
		// The client is closed before the server it talks to.
		store.close();
		holo.close();
	}

	/**
	 * Reads every column of orders for the id, in schema order (id, name, score), so cell 0 is the
	 * id and cell 2 the score; gives null when no row exists, as the tests assert.
	 */
	static RowData get(long id) throws RpcException {
		return t.get(pk(t, id), new QueryOptions(ALL));
	}

	@Test
	public void storeTableGroupsAndUnknownTable() throws Exception {
		assertEquals("tg", t.getTableGroupName());
		assertEquals(Arrays.asList("id"), Arrays.asList(t.getSchema().getPkColumns().get(0).getName()));
		assertEquals(Arrays.asList("tg"), store.listTableGroup("%"));
		try {
			store.getTable("missing");
			fail();
		} catch (RpcException expected) {
		}
		// The async lookup does not throw; it reports the same failure through a future that
		// completed exceptionally.
		assertTrue(store.asyncGetTable("missing").isCompletedExceptionally());
	}

	@Test
	public void singleRowWritesAndPointReads() throws Exception {
		t.upsert(row(t, 1, "a", 1.0));
		t.upsert(row(t, 2, "b", 2.0));
		// The update carries only id and score, so it changes score on the existing row 1; the
		// assert reads cell 2, which is score.
		t.update(t.newRowBuilder().add("id", Cell.ofInt64(1L)).add("score", Cell.ofDouble(9.0)).build());
		assertEquals(9.0, get(1).getCells().get(2).getData().getDouble(), 0);
		// Asking for the name column alone returns one cell, so index 0 is name here.
		assertEquals("b", t.asyncGet(pk(t, 2), new QueryOptions(Arrays.asList("name"))).get().getCells().get(0).getData().getBytes().toStringUtf8());
		t.delete(pk(t, 2));
		assertNull(get(2));
		// The result lines up with the keys: row 1 at index 0, and a null at index 1 for the
		// deleted row 2.
		List<RowData> got = t.multiGet(keys(t, 1, 2), new QueryOptions(ALL));
		assertEquals(1L, got.get(0).getCells().get(0).getData().getSint64());
		assertNull(got.get(1));
		try {
			// Insert is expected to fail with a message containing "not supported" rather than
			// write a row.
			t.insert(pk(t, 3), null);
			fail();
		} catch (RpcException e) {
			assertTrue(e.getMessage().contains("not supported"));
		}
	}

	@Test
	public void batchWrites() throws Exception {
		// An error count of 0 means every row in the batch was applied.
		assertEquals(0, t.batchUpsert(rows(t, 10, 11, 12)).getErrorCount());
		assertEquals(0, t.multiDelete(keys(t, 10, 11)).getErrorCount());
		assertNull(get(10));
		assertEquals(12L, get(12).getCells().get(0).getData().getSint64());
	}

	/**
	 * Writes without the WAL, through bulkLoad, batchUpsert(BULKLOAD) or the packager, show once committed; each flush
	 * commits what was written since the one before.
	 */
	@Test
	public void bulkLoadCommittedByFlush() throws Exception {
		assertEquals(0, t.bulkLoad(rows(t, 20, 21, 22)).getErrorCount());
		assertEquals(0, t.batchUpsert(rows(t, 23), WriteOptions.BULKLOAD).getErrorCount());
		WriteRequestPackager packager = t.createWriteRequestPackager(ALL, WriteOptions.BULKLOAD);
		packager.upsert(Arrays.asList(Cell.ofInt64(24L), Cell.ofString("x"), Cell.ofDouble(1.0)));
		assertEquals(0, packager.waitRequestToFinish());
		// Nothing written without the WAL is visible before the flush.
		assertNull(get(20));
		// This flush makes all five rows 20–24 visible: three from bulkLoad, one from batchUpsert
		// and one from the packager.
		assertEquals(0, t.flushRecordBatch().getErrorCount());
		for (long id = 20; id <= 24; id++) {
			assertEquals(id, get(id).getCells().get(0).getData().getSint64());
		}
		packager.upsert(Arrays.asList(Cell.ofInt64(25L), Cell.ofString("y"), Cell.ofDouble(2.0)));
		assertEquals(0, packager.waitRequestToFinish());
		// Row 25 was written after the previous flush, so it stays hidden until the next one.
		assertNull(get(25));
		assertEquals(0, t.flushRecordBatch().getErrorCount());
		assertEquals(25L, get(25).getCells().get(0).getData().getSint64());
	}

	@Test
	public void packagedWriter() throws Exception {
		WriteRequestPackager packager = t.createWriteRequestPackager(ALL, WriteOptions.DEFAULT);
		for (long id = 30; id < 33; id++) {
			// The cells follow the ALL column order given to the packager: id, name, score.
			packager.asyncUpsert(Arrays.asList(Cell.ofInt64(id), Cell.ofString("p"), Cell.ofDouble(0.5)));
		}
		// Only the key cell is set for a delete; the null name and score keep the list as long as
		// the column list.
		packager.asyncDelete(Arrays.asList(Cell.ofInt64(32L), null, null));
		assertEquals(0, packager.waitRequestToFinish());
		assertEquals("p", get(31).getCells().get(1).getData().getBytes().toStringUtf8());
		// Row 32 was upserted and then deleted in the same packager, so the delete has to be
		// applied after the upsert.
		assertNull(get(32));
	}

	@Test
	public void scans() throws Exception {
		scanned.batchUpsert(rows(scanned, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		ScanOptions all = new ScanOptions();
		// A batch of one makes the scan fetch the nine rows over many batches rather than one.
		all.setBatch(1);
		List<String> ids = scan(scanned, all);
		// Ids come back in shard order; sorting them as strings works because all are single
		// digits.
		ids.sort(null);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), ids);
		assertEquals(Arrays.asList("7"), scan(scanned, ScanOptions.newPrefixScanOptions(pk(scanned, 7))));
		// The location at index 1 is compared below with shard id 1, so this relies on
		// getShardLocations being ordered by shard id.
		ShardLocation second = scanned.getShardLocations().get(1);
		List<String> inSecond = new ArrayList<>();
		for (String id : ids) {
			// Only the id cell matters for locating a row; name and score are padded with null.
			if (scanned.locateShard(Arrays.asList(Cell.ofInt64(Long.valueOf(id)), null, null)).getShardId() == 1) {
				inSecond.add(id);
			}
		}
		ScanOptions range = new ScanOptions();
		range.setStartShardValue(second.getStartShardValue());
		range.setStopShardValue(second.getEndShardValue());
		List<String> scannedRange = scan(scanned, range);
		scannedRange.sort(null);
		// Guards against a vacuous pass in which shard 1 holds none of the nine ids and both lists
		// are empty.
		assertFalse(inSecond.isEmpty());
		// A scan bounded by shard 1's start and end values must return exactly the ids located in
		// shard 1.
		assertEquals(inSecond, scannedRange);
	}

	/** A copy of scan options scans the shard range of the original. */
	@Test
	public void copiedScanOptions() throws Exception {
		scanned.batchUpsert(rows(scanned, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		ShardLocation second = scanned.getShardLocations().get(1);
		ScanOptions range = new ScanOptions();
		range.setStartShardValue(second.getStartShardValue());
		range.setStopShardValue(second.getEndShardValue());
		// Batch and prefetch are set as well as the range, so the copy has to carry more than the
		// shard bounds.
		range.setBatch(10);
		range.setCachePreFetchCount(2);
		List<String> original = scan(scanned, range);
		List<String> copied = scan(scanned, new ScanOptions(range));
		original.sort(null);
		copied.sort(null);
		assertEquals(original, copied);
	}

	/** A table without shard columns: a row upserted with RowBuilder is read and deleted by its PkCells. */
	@Test
	public void tableWithoutShardColumns() throws Exception {
		List<Long> read = new ArrayList<>();
		for (long id = 1; id <= 8; id++) {
			noShard.upsert(row(noShard, id, "n", 1.0));
			RowData got = noShard.get(pk(noShard, id), new QueryOptions(ALL));
			// A missing row is recorded as null instead of failing at once, so the assert shows
			// every id that could not be read back.
			read.add(got == null ? null : got.getCells().get(0).getData().getSint64());
		}
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L), read);
		noShard.delete(pk(noShard, 3));
		assertNull(noShard.get(pk(noShard, 3), new QueryOptions(ALL)));
	}

	/** locateShard on a table group no lookup has touched fails as an RpcException; once loaded it finds the shard. */
	@Test
	public void locateShardOfUntouchedTableGroup() throws Exception {
		holo.createTableGroup("tg_untouched", 2);
		ShardAssignLocator locator = t.getSsProxyService().getShardLocator();
		try {
			// No lookup has loaded the layout of this new table group, so any value fails here.
			locator.locateShard("tg_untouched", 0);
			fail();
		} catch (RpcException expected) {
		}
		locator.refreshShardAssignInfo("tg_untouched");
		// After the refresh, the value 40000 falls in shard 1 of the two-shard group.
		assertEquals(1, locator.locateShard("tg_untouched", 40000).getShardId());
	}

	/** With no random delay before a shard layout request, the layout loads and rows are found. */
	@Test
	public void noShardAssignDelay() throws Exception {
		Configuration conf = StoreExample.conf(DB);
		conf.setString("store.environment.impl", ClusterEnvironment.class.getName());
		conf.setInteger("store.shardAssignInfo.delay", 0);
		// Row 50 is written through the shared store before the second client opens, so the second
		// client must load the shard layout to find it.
		t.upsert(row(t, 50, "d", 1.0));
		BlinkStore noDelay = BlinkStore.get(conf, DB);
		try {
			Table orders = noDelay.getTable("orders");
			assertEquals(50L, orders.get(pk(orders, 50), new QueryOptions(ALL)).getCells().get(0).getData().getSint64());
		} finally {
			// Closed in finally so a failed assert does not leave the extra client open for later
			// tests.
			noDelay.close();
		}
	}

	@Test
	public void frontendAndHologresFacade() throws Exception {
		Configuration conf = StoreExample.conf(DB);
		FrontendClient fe = FrontendClient.newFrontendClient(conf);
		try {
			fe.getFrontendAccessToken("missing", "write");
			fail();
		} catch (RuntimeException e) {
			// A table that does not exist surfaces as a RuntimeException whose message names the
			// table.
			assertTrue(e.getMessage().contains("right access to table missing"));
		}
		assertEquals("tg", fe.getTableMeta("orders").getTgName());
		assertNull(fe.getTableMeta("missing"));
		assertEquals(4, fe.getShardSize("orders"));
		// A missing table gives -1 here, while getTableMeta gives null for it.
		assertEquals(-1, fe.getShardSize("missing"));
		assertEquals("orders", Hologres.get(conf, DB).getTable("orders").getTableName());
		assertEquals(4, Hologres.getShardSize(FRONTEND, DB, "postgres", "", "orders"));
		assertEquals(4, Hologres.getShardLocateTool(FRONTEND, DB, "postgres", "", "orders").getShardLocations().size());
		try {
			// Without a ":port" suffix the frontend address is rejected with an
			// IllegalArgumentException.
			Hologres.getShardLocateTool(HologresStandIn.FRONTEND_HOST, DB, "postgres", "", "orders");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Busy is retried, an invalid argument is not, a closed shard refreshes the shard layout first. */
	@Test
	public void serverErrorCodes() throws Exception {
		t.upsert(row(t, 40, "r", 1.0));
		int seeks = holo.calls("SeekRecord");
		// The next two seeks fail with the same code, so the read succeeds only on the third
		// attempt, which is why the count rises by three.
		holo.failNext("SeekRecord", 11, 11);
		assertEquals(40L, get(40).getCells().get(0).getData().getSint64());
		assertEquals(seeks + 3, holo.calls("SeekRecord"));

		// This error is not retried: the upsert fails and row 41 is never written.
		holo.failNext("UpsertRecord", 4);
		try {
			t.upsert(row(t, 41, "r", 1.0));
			fail();
		} catch (RpcException expected) {
		}
		assertNull(get(41));

		int refreshes = holo.calls("GetTableGroupShards");
		// Recovering from this code fetches the shard layout again before retrying the seek, which
		// raises the GetTableGroupShards count.
		holo.failNext("SeekRecord", 101);
		assertEquals(40L, get(40).getCells().get(0).getData().getSint64());
		assertTrue(holo.calls("GetTableGroupShards") > refreshes);
	}

	/** Releasing a channel that was replaced for inactivity leaves its borrowed replacement open. */
	@Test
	public void channelPoolReleaseOfAReplacedChannel() throws Exception {
		RPCServer server = new RPCServer("pool", null);
		server.start();
		Configuration conf = new Configuration();
		// Eviction runs every 20 ms and counts any idle channel as evictable, so several runs pass
		// during the sleep below.
		conf.setString(RpcConstants.STORE_TIME_BETWEEN_EVICTION_RUNS_MILLIS, "20");
		conf.setString(RpcConstants.STORE_EVICTION_IDLECHANNEL_TIME_MILLIS, "0");
		RpcChannelPoolImpl pool = new RpcChannelPoolImpl(conf, new MetricRegistryImpl());
		try {
			ServerName sn = new ServerName("127.0.0.1", server.getPort());
			EasyRPCChannel old = pool.getRpcChannel(sn);
			// Closing the underlying channel makes the pool hand out a new channel for the same
			// server on the next request.
			old.getChannel().close().awaitUninterruptibly();
			EasyRPCChannel current = pool.getRpcChannel(sn);
			// The old channel is released after its replacement has been borrowed; the release and
			// later evictions must leave the borrowed replacement open.
			pool.releaseConnection(sn, old);
			// 300 ms covers about fifteen eviction runs at the 20 ms interval.
			Thread.sleep(300);
			assertTrue(current.getChannel().isActive());
		} finally {
			pool.close();
			server.stop();
		}
	}
}
