/*
 * initializeState runs before open and keeps this subtask's saved cursors; open seeds progress
 * with them; run creates, opens and seeks one reader per split; read emits each record and records
 * its cursor under the checkpoint lock; snapshotState writes every cursor to union list state.
 * cancel clears running, which every read loop checks, and interrupts readers that support it.
 */
package com.alibaba.blink.streaming.connectors.common.source;

import com.alibaba.blink.streaming.connectors.common.reader.Interruptible;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.common.state.ListState;
import org.apache.flink.api.common.state.ListStateDescriptor;
import org.apache.flink.api.common.typeinfo.PrimitiveArrayTypeInfo;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.tuple.Tuple3;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.api.java.typeutils.TypeExtractor;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.runtime.state.FunctionInitializationContext;
import org.apache.flink.runtime.state.FunctionSnapshotContext;
import org.apache.flink.streaming.api.checkpoint.CheckpointedFunction;
import org.apache.flink.streaming.api.functions.source.RichParallelSourceFunction;
import org.apache.flink.util.InstantiationUtil;

/**
 * A parallel source whose subtasks each read their own input splits, one RecordReader per split.
 * The readers run in a thread each (in turn, in the source thread, once disableParallelRead was
 * called). A checkpoint keeps the progress of every split after its last emitted record; on
 * restore the reader of a split seeks to it. Splits are identified by subtask index and position
 * in the subtask's split list, so a restore needs the same parallelism. When all readers are done
 * the source ends if enableExitAfterReadFinished was called, else it idles until cancelled.
 */
public abstract class AbstractParallelSource<T, CURSOR extends Serializable> extends RichParallelSourceFunction<T>
		implements CheckpointedFunction, ResultTypeQueryable<T> {

	private static final long serialVersionUID = 1L;

	protected String tableName;

	/**
	 * Set before the job runs; both flags are serialized with the function.
	 */
	private boolean exitAfterReadFinished = false;
	private boolean parallelRead = true;

	/**
	 * Volatile because cancel and reader threads change or read it from other threads.
	 */
	private transient volatile boolean running;
	private transient List<RecordReader<T, CURSOR>> readers;
	/**
	 * Split position to the cursor after the last emitted record.
	 */
	private transient Map<Integer, CURSOR> progress;
	/**
	 * Only this subtask's entries; null on a fresh start.
	 */
	private transient Map<Integer, CURSOR> restored;
	private transient ListState<byte[]> state;

	public abstract RecordReader<T, CURSOR> createReader(Configuration config) throws IOException;

	public abstract InputSplit[] createInputSplitsForCurrentSubTask(int numberOfParallelSubTasks,
			int indexOfThisSubTask) throws IOException;

	public abstract List<String> getPartitionList() throws Exception;

	public void enableExitAfterReadFinished() {
		exitAfterReadFinished = true;
	}

	public void disableParallelRead() {
		parallelRead = false;
	}

	@Override
	public void open(Configuration parameters) throws Exception {
		running = true;
		readers = new ArrayList<>();
		// Copying restored keeps a split's cursor in the next checkpoint even before that split
		// emits again.
		progress = restored == null ? new HashMap<>() : new HashMap<>(restored);
	}

	@Override
	public void run(SourceContext<T> ctx) throws Exception {
		int subtasks = getRuntimeContext().getNumberOfParallelSubtasks();
		int index = getRuntimeContext().getIndexOfThisSubtask();
		InputSplit[] splits = createInputSplitsForCurrentSubTask(subtasks, index);
		List<Thread> threads = new ArrayList<>();
		final Exception[] failure = new Exception[1];
		// a split restored from a checkpoint is read on from its saved progress
		try {
			for (int i = 0; i < splits.length && running; i++) {
				RecordReader<T, CURSOR> reader = createReader(new Configuration());
				// Registering the reader before open lets the finally block close it even when
				// open or seek throws.
				synchronized (ctx.getCheckpointLock()) {
					readers.add(reader);
				}
				reader.open(splits[i], getRuntimeContext());
				// Cursors are keyed by position; split 2 resumes from the entry saved as (index,
				// 2, cursor).
				CURSOR cursor = restored == null ? null : restored.get(i);
				if (cursor != null) {
					reader.seek(cursor);
				}
				final int position = i;
				if (parallelRead) {
					// A failing thread stores its exception and cancels the rest; run rethrows it
					// after all joins, keeping only the last one when several fail.
					Thread thread = new Thread(() -> {
						try {
							read(position, reader, ctx);
						} catch (Exception e) {
							failure[0] = e;
							cancel();
						}
					}, toString() + "-split-" + i);
					thread.start();
					threads.add(thread);
				} else {
					// Without parallel read, split i+1 starts only after split i's reader returns
					// false.
					read(i, reader, ctx);
				}
			}
			for (Thread thread : threads) {
				thread.join();
			}
			if (failure[0] != null) {
				throw failure[0];
			}
			// Polls every 100 ms until cancel, so the source stays running after its splits are
			// done.
			while (running && !exitAfterReadFinished) {
				Thread.sleep(100);
			}
		} finally {
			for (RecordReader<T, CURSOR> reader : readers) {
				reader.close();
			}
		}
	}

	private void read(int position, RecordReader<T, CURSOR> reader, SourceContext<T> ctx) throws Exception {
		// running is checked before each next, so a cancel stops the loop after the current
		// record.
		while (running && reader.next()) {
			// Emitting and recording progress under one lock means a snapshot never sees one
			// without the other.
			synchronized (ctx.getCheckpointLock()) {
				ctx.collect(reader.getMessage());
				progress.put(position, reader.getProgress());
			}
		}
	}

	@Override
	public void cancel() {
		running = false;
		if (readers != null) {
			// Iterates a copy since run may still be adding readers.
			for (RecordReader<T, CURSOR> reader : new ArrayList<>(readers)) {
				if (reader instanceof Interruptible) {
					((Interruptible) reader).interrupt();
				}
			}
		}
	}

	@Override
	public void snapshotState(FunctionSnapshotContext context) throws Exception {
		state.clear();
		int index = getRuntimeContext().getIndexOfThisSubtask();
		for (Map.Entry<Integer, CURSOR> entry : progress.entrySet()) {
			// Each entry is a Java-serialized (subtask index, split position, cursor).
			state.add(InstantiationUtil.serializeObject(Tuple3.of(index, entry.getKey(), entry.getValue())));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void initializeState(FunctionInitializationContext context) throws Exception {
		// With union state every subtask receives all subtasks' entries on restore.
		state = context.getOperatorStateStore().getUnionListState(
			new ListStateDescriptor<>("source-progress", PrimitiveArrayTypeInfo.BYTE_PRIMITIVE_ARRAY_TYPE_INFO));
		if (context.isRestored()) {
			restored = new HashMap<>();
			int index = getRuntimeContext().getIndexOfThisSubtask();
			for (byte[] bytes : state.get()) {
				Tuple3<Integer, Integer, CURSOR> entry = InstantiationUtil.deserializeObject(bytes,
					getRuntimeContext().getUserCodeClassLoader());
				// Keeps only entries written by the same subtask index.
				if (entry.f0 == index) {
					restored.put(entry.f1, entry.f2);
				}
			}
		}
	}

	/**
	 * The record type from the source's type argument T.
	 */
	@Override
	public TypeInformation<T> getProducedType() {
		// Resolves T from the subclass's type argument at position 0.
		return TypeExtractor.createTypeInfo(AbstractParallelSource.class, getClass(), 0, null, null);
	}

	@Override
	public String toString() {
		// Also names reader threads, e.g. class X with table t gives "X-t-split-0".
		return getClass().getSimpleName() + "-" + tableName;
	}
}
