/*
 * Hologres table sink that adds no behaviour of its own: DatahubTableSink does all the writing,
 * using the given output format builder and schema.
 */
package com.alibaba.blink.streaming.connectors.holohub.table.sink;

import com.alibaba.blink.shaded.streaming.connectors.datahub.sink.DatahubOutputFormat;
import com.alibaba.blink.shaded.streaming.connectors.datahub.sink.DatahubTableSink;

import org.apache.flink.table.api.RichTableSchema;

/** Hologres TableSink. */
public class HolohubTableSink extends DatahubTableSink {

	public HolohubTableSink(DatahubOutputFormat.Builder outputFormatBuilder, RichTableSchema schema) {
		super(outputFormatBuilder, schema);
	}

}
