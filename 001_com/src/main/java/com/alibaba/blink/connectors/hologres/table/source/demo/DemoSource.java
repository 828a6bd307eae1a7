/*
 * A parallel source whose reader is a DemoDataGenerator built from the stored row type, gap and
 * count. Every subtask receives one placeholder split and the source reports a single partition
 * named "random". Its produced type is the row type given at construction, which
 * getBoundedStream-style callers read through getProducedType.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.alibaba.blink.streaming.connectors.common.source.AbstractParallelSource;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.types.Row;

public class DemoSource extends AbstractParallelSource<Row, Long> {

    private RowTypeInfo rowTypeInfo;
    private long generateGapMills = 500;
    private long count = Long.MAX_VALUE;

    public DemoSource(RowTypeInfo rowTypeInfo, long generateGapMills, long count) {
        this.rowTypeInfo = rowTypeInfo;
        this.generateGapMills = generateGapMills;
        this.count = count;
    }

    @Override
    public RecordReader<Row, Long> createReader(Configuration configuration) throws IOException {
        // Each call makes a new generator, so each reader has its own random state and value
        // pools.
        return new DemoDataGenerator(rowTypeInfo, generateGapMills, count);
    }

    @Override
    public InputSplit[] createInputSplitsForCurrentSubTask(int numberOfParallelSubTasks, int indexOfThisSubTask) throws IOException {

        // every subtask gets one placeholder split numbered 0
        InputSplit split = (InputSplit & Serializable) () -> 0;
        // The intersection cast makes the lambda split serializable; the same one-split array is
        // returned whatever the subtask count or index.
        InputSplit[] result = new InputSplit[1];
        result[0] = split;
        return result;
    }

    @Override
    public List<String> getPartitionList() throws Exception {
        List<String> list = new ArrayList<>();
        // One fixed partition name, since the generated data has no real partitions.
        list.add("random");
        return list;
    }

    @Override
    public TypeInformation<Row> getProducedType() {
        return rowTypeInfo;
    }

    /**
     * Stores the name and returns this so it can be chained after construction.
     */
    public DemoSource setTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }
}
