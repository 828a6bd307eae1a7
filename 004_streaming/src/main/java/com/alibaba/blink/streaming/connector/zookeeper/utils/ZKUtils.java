/*
 * Keeps a streaming job's coordination state in ZooKeeper through a Curator client: one lazily
 * created shared instance builds its node paths from the project, job name and quorum held in the
 * static conf, then reads and writes job-level nodes (upgrade, job type, source flag) and
 * per-table nodes through ZKNode. setConf must run before the first getInstance, because the
 * constructor reads conf only once. A table must be registered with initSourceTable or
 * initSinkTable before any per-table call names it. Every public operation returns early when the
 * instance is disabled or has no client.
 */
package com.alibaba.blink.streaming.connector.zookeeper.utils;

import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.shaded.curator.org.apache.curator.framework.CuratorFramework;
import org.apache.flink.shaded.curator.org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.flink.shaded.curator.org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.flink.shaded.zookeeper.org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZKUtils {

	private static final Logger LOG = LoggerFactory.getLogger(ZKUtils.class);

	public static final String IS_UPGRADE = "1";
	public static final String RECEIVED_BLOCK_SIGNAL = "-1";

	private final String zkQuorum;
	private final String zkPath;
	private final String zkSourceFlag;
	private final String zkUpgradePath;
	private final String zkJobTypePath;

	/**
	 * Keyed by table name; registering the same name again replaces its node and drops the offset
	 * paths that node had cached.
	 */
	private final Map<String, ZKNode> tableNameToZKNode = new ConcurrentHashMap<>();

	private CuratorFramework client = null;

	/**
	 * Volatile so the double-checked read in getInstance sees a fully constructed object.
	 */
	private static volatile ZKUtils instance;
	private static Lock lock = new ReentrantLock();

	/**
	 * Shared by every caller; only the constructor reads it, so changes made after the instance
	 * exists do not change its paths or quorum.
	 */
	public static Configuration conf = new Configuration();

	private boolean isEnabled = false;

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	/**
	 * Returns true when disabled; the warning carries a new RuntimeException only so the log shows
	 * the caller's stack trace.
	 */
	private boolean checkDisabled() {
		if (!isEnabled()) {
			LOG.warn(
					"ZKUtils is disabled due to lack of configuration: " + BlinkOptions.INNER_SAMPLE_PROJECT.key()
							+ " or "
							+ BlinkOptions.INNER_SAMPLE_JOB_NAME.key()
							+ " or "
							+ BlinkOptions.INNER_SAMPLE_ZK_QUORUM.key()
							+ ", this method shouldn't be called!", new RuntimeException());
			return true;
		}
		return false;
	}

	/**
	 * All three settings must be non-empty, otherwise the instance stays disabled. For example,
	 * project "p" and job "j" give zkPath "/p/j" and upgrade path "/p/j/upgrade".
	 */
	private ZKUtils() {
		String projectName = conf.getString(BlinkOptions.INNER_SAMPLE_PROJECT, "");
		String jobName = conf.getString(BlinkOptions.INNER_SAMPLE_JOB_NAME, "");
		String connectString = conf.getString(BlinkOptions.INNER_SAMPLE_ZK_QUORUM, "");
		if (!"".equals(projectName) && !"".equals(jobName) && !"".equals(connectString)) {
			this.zkQuorum = connectString;
			this.zkPath = "/" + projectName + "/" + jobName;
			this.zkUpgradePath = zkPath + "/upgrade";
			this.zkJobTypePath = zkPath + "/jobType";
			this.zkSourceFlag = zkPath + "/sourceFlag";

			// Calling init here is the only place isEnabled becomes true.
			init();
		} else {
			setEnabled(false);

			if ("".equals(projectName)) {
				LOG.info(BlinkOptions.INNER_SAMPLE_PROJECT.key() + "is null or empty, Upgrade by shadow will not work.");
			}
			if ("".equals(jobName)) {
				LOG.info(BlinkOptions.INNER_SAMPLE_JOB_NAME.key() + "is null or empty, Upgrade by shadow will not work.");
			}
			if ("".equals(connectString)) {
				LOG.info(BlinkOptions.INNER_SAMPLE_ZK_QUORUM.key() + "is null or empty, Upgrade by shadow will not work.");
			}

			// just fill instance var. with empty
			this.zkQuorum = "";
			this.zkPath = "";
			this.zkUpgradePath = "";
			this.zkJobTypePath = "";
			this.zkSourceFlag = "";
		}
	}

	/**
	 * No node is created yet; the offset paths appear on the first setData call.
	 */
	public void initSourceTable(String tableName) {
		if (checkDisabled()) {
			return;
		}

		tableNameToZKNode.put(tableName, new ZKNode(tableName, zkPath, client, ZKNode.CONNECTOR_TYPE.SOURCE));
	}

	/**
	 * A sink node creates its flag path with content "0" if it is absent.
	 */
	public void initSinkTable(String tableName) {
		if (checkDisabled()) {
			return;
		}

		tableNameToZKNode.put(tableName, new ZKNode(tableName, zkPath, client, ZKNode.CONNECTOR_TYPE.SINK));
	}

	/**
	 * The lock is taken only while the instance is still null, so later calls skip locking.
	 */
	public static ZKUtils getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null) {
					instance = new ZKUtils();
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	/**
	 * Copies every global job parameter into the shared conf and overwrites existing keys; if any
	 * link in the chain is null, nothing is copied.
	 */
	public static void setConf(RuntimeContext runtimeContext) {
		if (runtimeContext == null
				|| runtimeContext.getExecutionConfig() == null
				|| runtimeContext.getExecutionConfig().getGlobalJobParameters() == null
				|| runtimeContext.getExecutionConfig().getGlobalJobParameters().toMap() == null) {
			LOG.error("the enviroment is null");
			return;
		}
		Map<String, String> parameters = runtimeContext.getExecutionConfig().getGlobalJobParameters().toMap();
		for (Map.Entry<String,String> entry : parameters.entrySet()){
			conf.setString(entry.getKey(),entry.getValue());
		}
	}

	/**
	 * Session timeout is 60 seconds; the retry policy starts at 10000 ms and retries up to 3
	 * times. It always returns true.
	 */
	private boolean init() {
		client = CuratorFrameworkFactory.builder().connectString(zkQuorum).sessionTimeoutMs(60 * 1000)
				.retryPolicy(new ExponentialBackoffRetry(10000, 3))
				.build();
		client.start();
		setEnabled(true);

		return true;
	}

	/**
	 * A null state is ignored; tableName must already be registered.
	 */
	public void setDatas(String tableName, List<Tuple2<InputSplit, MonotonyIncreaseProgress>> state) {
		if (checkDisabled() || client == null || state == null) {
			return;
		}

		ZKNode zkNode = tableNameToZKNode.get(tableName);
		zkNode.setDatas(state);
	}

	// ------------------------------------------------------------
	//                      source flag
	// ------------------------------------------------------------
	public void setSourceFlag(String tableName, String data) {
		if (checkDisabled() || client == null || data == null) {
			return;
		}
		ZKNode zkNode = tableNameToZKNode.get(tableName);
		zkNode.setSourceFlag(data);
	}

	/**
	 * Reads the job-level flag and decodes it with the platform default charset; any failure, such
	 * as a missing node, is logged and yields null.
	 */
	public String getSourceFlag() {
		if (checkDisabled() || client == null) {
			return null;
		}

		try {
			return new String(client.getData().forPath(zkSourceFlag));
		} catch (Throwable e) {
			LOG.error("get source flag Data failed {}", e);
		}
		return null;
	}

	/**
	 * Creates the node, with parents, on first use and overwrites it afterwards; a null data fails
	 * inside the try and is only logged.
	 */
	public void setSourceFlag(String data) {
		if (checkDisabled() || client == null) {
			return;
		}

		try {
			if (client.checkExists().forPath(zkSourceFlag) == null) {
				client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
						.forPath(zkSourceFlag, data.getBytes());
			} else {
				client.setData().forPath(zkSourceFlag, data.getBytes());
			}
		} catch (Exception e) {
			LOG.error("set source flag fail", e);
		}
	}

	// ------------------------------------------------------------
	//                        sink flag
	// ------------------------------------------------------------
	public String getSinkFlag(String tableName) {
		if (checkDisabled() || client == null) {
			return null;
		}
		ZKNode zkNode = tableNameToZKNode.get(tableName);
		if (zkNode != null) {
			return zkNode.getSinkFlag();
		} else {
			return null;
		}
	}

	public boolean setSinkFlag(String tableName, String data) {
		if (checkDisabled() || client == null) {
			return false;
		}

		ZKNode zkNode = tableNameToZKNode.get(tableName);
		return zkNode.setSinkFlag(data);
	}

	// ------------------------------------------------------------
	//                        upgrade flag
	// ------------------------------------------------------------
	public String getUpgradeData() {
		if (checkDisabled() || client == null) {
			return null;
		}
		try {
			return new String(client.getData().forPath(zkUpgradePath));
		} catch (Throwable e) {
			LOG.debug("get upgrade Data failed {}", e);
		}
		return null;
	}

	public void setUpgrade(String data) {
		if (checkDisabled() || client == null) {
			return;
		}

		try {
			if (client.checkExists().forPath(zkUpgradePath) == null) {
				client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
						.forPath(zkUpgradePath, data.getBytes());
			} else {
				client.setData().forPath(zkUpgradePath, data.getBytes());
			}
		} catch (Exception e) {
			LOG.error("set upgrade flag fail", e);
		}
	}

	/**
	 * The job type node is only read here.
	 */
	public String getJobType() {
		if (checkDisabled() || client == null) {
			return null;
		}

		try {
			return new String(client.getData().forPath(zkJobTypePath));
		} catch (Throwable e) {
			LOG.error("get job type error {}", e);
		}
		return null;
	}

	/**
	 * Always returns true; when disabled or without a client, nothing is closed.
	 */
	public boolean close() {
		if (checkDisabled() || client == null) {
			return true;
		}

		client.close();
		return true;
	}

	/**
	 * Holds the node paths for one table. With table "t" and zkPath "/p/j", the sink flag is
	 * "/p/j/sink/t_sinkFlag", and offsets live under the prefix "/p/j/source/t_offset_".
	 */
	public static class ZKNode {

		enum CONNECTOR_TYPE {
			SOURCE, SINK
		}

		private String tableName;
		private final String zkSinkFlag;
		private final String zkSourceOffsetPath;

		/**
		 * Maps a sub-path (split number, plus partition when present) to its full node path;
		 * setSourceFlag overwrites exactly these nodes.
		 */
		private final Map<String, String> inputSplitPaths = new HashMap<>();

		private CuratorFramework client;

		public ZKNode(String tableName, String zkPath, CuratorFramework client, CONNECTOR_TYPE type) {
			this.tableName = tableName;
			this.zkSinkFlag = zkPath + "/sink/" + tableName + "_sinkFlag";
			this.zkSourceOffsetPath = zkPath + "/source/" + tableName + "_offset_";
			this.client = client;
			if (type == CONNECTOR_TYPE.SINK) {
				init();
			}
		}

		private void init() {
			// create sink flag path
			createPath(zkSinkFlag);
		}

		// ------------------------------------------------------------
		//                      source offset
		// ------------------------------------------------------------
		public void setDatas(List<Tuple2<InputSplit, MonotonyIncreaseProgress>> state) {
			for (Tuple2<InputSplit, MonotonyIncreaseProgress> eleTuple : state) {
				setData(eleTuple.f0, eleTuple.f1);
			}
		}

		/**
		 * Writes one node per partition of the cursor. For example, split 3 with partition "5"
		 * gives sub-path "3/5", so the node is "/p/j/source/t_offset_3/5", while an empty
		 * partition gives just "3". It returns false at the first failed write, and nodes written
		 * before the failure keep their new values.
		 */
		public boolean setData(InputSplit split, MonotonyIncreaseProgress cursor) {
			if (cursor == null) {
				return false;
			}

			int curSplitNum = split.getSplitNumber();
			for (String partition : cursor.getPartitions()) {
				String subPath = curSplitNum + (!"".equals(partition) ? "/" + partition : "");
				String curPath = inputSplitPaths.get(subPath);

				if (curPath == null) {
					curPath = zkSourceOffsetPath + subPath;
					// createPath first writes "0"; the existence check below then finds the node
					// and overwrites it with the partition's offset string.
					createPath(curPath);
					inputSplitPaths.put(subPath, curPath);
				}
				try {
					if (client.checkExists().forPath(curPath) == null) {
						client.create()
								.creatingParentsIfNeeded()
								.withMode(CreateMode.PERSISTENT)
								.forPath(curPath, cursor.getPartitionToOffset().get(partition).toString().getBytes());
					} else {
						client.setData()
								.forPath(curPath, cursor.getPartitionToOffset().get(partition).toString().getBytes());
					}
				} catch (Throwable e) {
					LOG.error("set data fail {}", e);
					return false;
				}
			}

			return true;
		}

		/**
		 * Creates the node with content "0" only if it is absent and leaves existing content as it
		 * is; returns false on a missing client or failure.
		 */
		private boolean createPath(String path) {
			if (client == null) {
				return false;
			}
			try {
				if (client.checkExists().forPath(path) == null) {
					client.create()
							.creatingParentsIfNeeded()
							.withMode(CreateMode.PERSISTENT)
							.forPath(path, "0".getBytes());
				}
			} catch (Throwable e) {
				LOG.error("create path failed", e);
				return false;
			}
			return true;
		}

		/**
		 * Before any setData, the map is empty, so nothing is written and the method returns true.
		 * It stops at the first failed write.
		 */
		public boolean setSourceFlag(String data) {
			if (client == null || data == null) {
				return false;
			}

			for (String path : inputSplitPaths.values()) {
				try {
					client.setData().forPath(path, data.getBytes());
				} catch (Throwable e) {
					LOG.error("set source flag data error {}", e);
					return false;
				}
			}
			return true;
		}

		// ------------------------------------------------------------
		//                        sink flag
		// ------------------------------------------------------------
		public boolean setSinkFlag(String data) {
			if (client == null) {
				return false;
			}
			try {
				if (client.checkExists().forPath(zkSinkFlag) != null) {
					client.setData().forPath(zkSinkFlag, data.getBytes());
				} else {
					client.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
							.forPath(zkSinkFlag, data.getBytes());
				}
			} catch (Throwable e) {
				LOG.error("set sink flag data error {}", e);
				return false;
			}
			return true;
		}

		/**
		 * Decodes the node bytes with the platform default charset; a read failure is logged and
		 * yields null.
		 */
		public String getSinkFlag() {
			if (client == null) {
				return null;
			}
			try {
				return new String(client.getData().forPath(zkSinkFlag));
			} catch (Throwable e) {
				LOG.error("get sink flag data error {}", e);
			}

			return null;
		}
	}
}
