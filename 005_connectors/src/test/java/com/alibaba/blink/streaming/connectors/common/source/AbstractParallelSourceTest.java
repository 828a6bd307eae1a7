package com.alibaba.blink.streaming.connectors.common.source;

import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.TaskInfo;
import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.common.functions.util.RuntimeUDFContext;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.GenericInputSplit;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.metrics.groups.UnregisteredMetricsGroup;
import org.apache.flink.runtime.state.DefaultOperatorStateBackend;
import org.apache.flink.runtime.state.StateInitializationContextImpl;
import org.apache.flink.runtime.state.StateSnapshotContextSynchronousImpl;
import org.apache.flink.streaming.api.watermark.Watermark;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A source of two splits (records split*10 + 0..4) read in turn: a checkpoint taken after the
 * fourth record, restored into a new source, reads on after each split's saved progress.
 */
public class AbstractParallelSourceTest {

	/** Split n holds records n*10 .. n*10+4; the progress is the count read. */
	static class CountingSource extends AbstractParallelSource<Long, Integer> {
		@Override
		public RecordReader<Long, Integer> createReader(Configuration config) {
			return new RecordReader<Long, Integer>() {
				int split;
				int read;

				public void open(InputSplit s, RuntimeContext context) {
					split = s.getSplitNumber();
				}

				public boolean next() {
					return read++ < 5;
				}

				public Long getMessage() {
					return split * 10L + read - 1;
				}

				public void close() {
				}

				public void seek(Integer cursor) {
					read = cursor;
				}

				public Integer getProgress() {
					return read;
				}

				public MonotonyIncreaseProgress getMonotonyIncreaseProgress() {
					return new MonotonyIncreaseProgress();
				}

				public long getDelay() {
					return 0;
				}

				public long getFetchedDelay() {
					return 0;
				}

				public boolean isHeartBeat() {
					return false;
				}

				public long getWatermark() {
					return 0;
				}
			};
		}

		@Override
		public InputSplit[] createInputSplitsForCurrentSubTask(int numberOfParallelSubTasks, int indexOfThisSubTask) {
			return new InputSplit[]{new GenericInputSplit(0, 2), new GenericInputSplit(1, 2)};
		}

		@Override
		public List<String> getPartitionList() {
			return Arrays.asList("0", "1");
		}
	}

	@Test
	public void checkpointAndRestore() throws Exception {
		DefaultOperatorStateBackend backend = new DefaultOperatorStateBackend(getClass().getClassLoader(), new ExecutionConfig(), false);
		List<Long> first = run(new CountingSource(), backend, false, 4);
		List<Long> restored = run(new CountingSource(), backend, true, -1);
		assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L, 10L, 11L, 12L, 13L, 14L), first);
		assertEquals(Arrays.asList(4L, 10L, 11L, 12L, 13L, 14L), restored);
	}

	/** Runs the source to its end, snapshotting its state after snapshotAfter records. */
	private List<Long> run(CountingSource source, DefaultOperatorStateBackend backend, boolean restored, int snapshotAfter)
			throws Exception {
		source.setRuntimeContext(new RuntimeUDFContext(new TaskInfo("t", 1, 0, 1, 0), getClass().getClassLoader(),
			new ExecutionConfig(), Collections.emptyMap(), Collections.emptyMap(), new UnregisteredMetricsGroup()));
		source.initializeState(new StateInitializationContextImpl(restored, backend, null, null, null));
		source.open(new Configuration());
		source.disableParallelRead();
		source.enableExitAfterReadFinished();
		List<Long> out = new ArrayList<>();
		source.run(new org.apache.flink.streaming.api.functions.source.SourceFunction.SourceContext<Long>() {
			public void collect(Long element) {
				if (out.size() == snapshotAfter) {
					try {
						source.snapshotState(new StateSnapshotContextSynchronousImpl(1, 1));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				out.add(element);
			}

			public void collectWithTimestamp(Long element, long timestamp) {
				collect(element);
			}

			public void emitWatermark(Watermark mark) {
			}

			public void markAsTemporarilyIdle() {
			}

			public Object getCheckpointLock() {
				return this;
			}

			public void close() {
			}
		});
		return out;
	}
}
