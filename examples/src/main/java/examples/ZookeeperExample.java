package examples;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import com.alibaba.blink.streaming.connector.zookeeper.utils.ZKUtils;
import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;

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

/**
 * Starts an in-process ZooKeeper server on the loopback address (ephemeral port), hands the three
 * INNER_SAMPLE options as global job parameters of a runtime context to ZKUtils.setConf, then writes the upgrade flag, the source
 * flag, a sink table's flag and a source table's offsets through ZKUtils and prints what is read
 * back. Optional argument: project/job (default "demo/orders"; an empty project or job leaves
 * ZKUtils disabled).
 */
public class ZookeeperExample {

	public static void run(String[] args) throws Exception {
		// Limit 2 keeps further slashes in the job: "a/b/c" gives project "a" and job "b/c";
		// "demo" alone gives an empty job.
		String[] path = (args.length > 0 ? args[0] : "demo/orders").split("/", 2);
		String project = path[0];
		String job = path.length > 1 ? path[1] : "";
		File dir = Files.createTempDirectory("zk").toFile();
		// The same directory holds snapshots and logs; the tick is 2000 ms.
		ZooKeeperServer server = new ZooKeeperServer(dir, dir, 2000);
		// Port 0 lets the system pick a free port; at most 10 connections per client.
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		factory.startup(server);
		// The real port is known only after startup, since 0 was asked for.
		String quorum = InetAddress.getLoopbackAddress().getHostAddress() + ":" + factory.getLocalPort();
		System.out.println("ZooKeeper server at " + quorum);
		try {
			Configuration parameters = new Configuration();
			parameters.setString(BlinkOptions.INNER_SAMPLE_PROJECT, project);
			parameters.setString(BlinkOptions.INNER_SAMPLE_JOB_NAME, job);
			parameters.setString(BlinkOptions.INNER_SAMPLE_ZK_QUORUM, quorum);
			ExecutionConfig config = new ExecutionConfig();
			config.setGlobalJobParameters(parameters);
			// as an operator of the job does, with its runtime context
			ZKUtils.setConf(new RuntimeUDFContext(new TaskInfo("zookeeper", 1, 0, 1, 0), ZookeeperExample.class.getClassLoader(),
				config, new HashMap<>(), new HashMap<>(), new UnregisteredMetricsGroup()));
			ZKUtils zk = ZKUtils.getInstance();
			System.out.println("enabled: " + zk.isEnabled());
			// Returning here still shuts the server down in the finally block.
			if (!zk.isEnabled()) {
				return;
			}
			zk.setUpgrade(ZKUtils.IS_UPGRADE);
			System.out.println("upgrade flag: " + zk.getUpgradeData());
			zk.setSourceFlag(ZKUtils.RECEIVED_BLOCK_SIGNAL);
			System.out.println("source flag: " + zk.getSourceFlag());
			zk.initSinkTable("results");
			System.out.println("sink flag of results after init: " + zk.getSinkFlag("results"));
			zk.setSinkFlag("results", ZKUtils.IS_UPGRADE);
			System.out.println("sink flag of results: " + zk.getSinkFlag("results"));

			zk.initSourceTable("events");
			MonotonyIncreaseProgress split0 = new MonotonyIncreaseProgress();
			split0.add("p0", 120);
			split0.add("p1", 95);
			MonotonyIncreaseProgress split1 = new MonotonyIncreaseProgress();
			split1.add("", 42);
			// Splits 0 and 1 of a total of 2, each with its own progress.
			zk.setDatas("events", Arrays.asList(Tuple2.of((InputSplit) new GenericInputSplit(0, 2), split0),
				Tuple2.of((InputSplit) new GenericInputSplit(1, 2), split1)));
			// The tree is read back with a separate client after ZKUtils is closed.
			zk.close();

			// 10-second session timeout; the watcher ignores all events.
			ZooKeeper reader = new ZooKeeper(quorum, 10000, event -> { });
			try {
				// getData throws if /project/job was not created, which ends the run through the
				// finally block.
				print(reader, "/" + project + "/" + job);
			} finally {
				reader.close();
			}
		} finally {
			factory.shutdown();
			server.shutdown();
		}
	}

	/** Prints each znode under the path with its value. */
	private static void print(ZooKeeper zk, String path) throws Exception {
		// The bytes are decoded in the platform's default charset.
		System.out.println("  " + path + " = " + new String(zk.getData(path, false, null)));
		for (String child : zk.getChildren(path, false)) {
			// Depth first: each node prints before its children.
			print(zk, path + "/" + child);
		}
	}
}
