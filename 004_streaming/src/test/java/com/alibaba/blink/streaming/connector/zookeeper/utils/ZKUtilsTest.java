/*
 * Runs a ZooKeeper server in process on a free loopback port. It checks that ZKUtils, configured
 * from a job's global parameters, writes upgrade, source and sink flags and per-split offsets
 * where a plain ZooKeeper client can read them. The project p and job name j form the path prefix
 * /p/j, with source and sink nodes below it. The finally block closes the reader and shuts down
 * the connection factory and the server even when an assertion fails.
 */
package com.alibaba.blink.streaming.connector.zookeeper.utils;

import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.common.functions.util.RuntimeUDFContext;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.GenericInputSplit;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ZKUtilsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writesAndReadsFlagsAndOffsets() throws Exception {
		ZooKeeperServer server = new ZooKeeperServer(dir.newFolder(), dir.newFolder(), 2000);
		// Port 0 lets the OS pick any free port; the actual port is read back to build the quorum
		// string.
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		factory.startup(server);
		String quorum = InetAddress.getLoopbackAddress().getHostAddress() + ":" + factory.getLocalPort();
		// A separate client with a no-op watcher reads the raw node data, to check what ZKUtils
		// wrote independently of its own getters.
		ZooKeeper reader = new ZooKeeper(quorum, 10000, event -> { });
		try {
			Configuration parameters = new Configuration();
			parameters.setString(BlinkOptions.INNER_SAMPLE_PROJECT, "p");
			parameters.setString(BlinkOptions.INNER_SAMPLE_JOB_NAME, "j");
			parameters.setString(BlinkOptions.INNER_SAMPLE_ZK_QUORUM, quorum);
			ExecutionConfig config = new ExecutionConfig();
			config.setGlobalJobParameters(parameters);
			// ZKUtils gets the project, job name and quorum through this context's global job
			// parameters. These are set here before the test asks for the instance.
			ZKUtils.setConf(new RuntimeUDFContext(new TaskInfo("zk", 1, 0, 1, 0), getClass().getClassLoader(), config,
				new HashMap<>(), new HashMap<>(), new UnregisteredMetricsGroup()));
			ZKUtils zk = ZKUtils.getInstance();
			assertTrue(zk.isEnabled());

			zk.setUpgrade(ZKUtils.IS_UPGRADE);
			// IS_UPGRADE reads back as "1", and RECEIVED_BLOCK_SIGNAL reads back as "-1".
			assertEquals("1", zk.getUpgradeData());
			zk.setSourceFlag(ZKUtils.RECEIVED_BLOCK_SIGNAL);
			assertEquals("-1", zk.getSourceFlag());

			// A freshly initialized sink table flag reads "0" until setSinkFlag changes it.
			// setSinkFlag returns true on success.
			zk.initSinkTable("out");
			assertEquals("0", zk.getSinkFlag("out"));
			assertTrue(zk.setSinkFlag("out", "2"));
			assertEquals("2", zk.getSinkFlag("out"));

			zk.initSourceTable("in");
			// Split 3 has a progress for each partition, so each partition gets its own child node
			// under in_offset_3. Split 1 has one progress under the empty key and is stored
			// directly at in_offset_1.
			MonotonyIncreaseProgress partitions = new MonotonyIncreaseProgress();
			partitions.add("p1", 100);
			partitions.add("p2", 7);
			MonotonyIncreaseProgress single = new MonotonyIncreaseProgress();
			single.add("", 5);
			zk.setDatas("in", Arrays.asList(Tuple2.of((InputSplit) new GenericInputSplit(3, 4), partitions),
				Tuple2.of((InputSplit) new GenericInputSplit(1, 4), single)));
			// Offsets are stored as decimal text, and node names use the split number of each
			// GenericInputSplit. For example, partition p1 of split 3 is found at
			// /p/j/source/in_offset_3/p1, holding "100".
			assertEquals("100", new String(reader.getData("/p/j/source/in_offset_3/p1", false, null)));
			assertEquals("7", new String(reader.getData("/p/j/source/in_offset_3/p2", false, null)));
			assertEquals("5", new String(reader.getData("/p/j/source/in_offset_1", false, null)));
			assertEquals("2", new String(reader.getData("/p/j/sink/out_sinkFlag", false, null)));
			zk.close();
		} finally {
			reader.close();
			factory.shutdown();
			server.shutdown();
		}
	}
}
