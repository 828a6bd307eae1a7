/*
 * Turns each batch of DataHub records into rows. The wrapped parser is opened and closed along
 * with the function, and eval passes every batch to the parser. The parser emits rows through a
 * collector that forwards them to this function's output.
 */
package com.alibaba.blink.streaming.connectors.common.source;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubParser;
import com.aliyun.datahub.client.model.RecordEntry;

import java.util.List;

import org.apache.flink.table.dataformat.BaseRow;
import org.apache.flink.table.functions.FunctionContext;
import org.apache.flink.table.functions.TableFunction;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.apache.flink.util.Collector;

/**
 * Table function giving the rows a parser makes of each batch of records a source emits.
 */
public class SourceCollectorTableFunction extends TableFunction<BaseRow> {

	private final DatahubParser parser;
	/**
	 * The collector is transient and is only set in open, so eval must not run before open.
	 */
	private transient Collector<BaseRow> collector;

	public SourceCollectorTableFunction(DatahubParser parser) {
		this.parser = parser;
	}

	@Override
	public void open(FunctionContext context) {
		parser.open(context);
		// Each row the parser collects is forwarded to TableFunction.collect, so it becomes an
		// output row of this function.
		collector = new Collector<BaseRow>() {
			@Override
			public void collect(BaseRow row) {
				SourceCollectorTableFunction.this.collect(row);
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public void close() {
		parser.close();
	}

	@Override
	public DataType getResultType(Object[] arguments, Class[] argTypes) {
		// The result type is taken from the parser, so the rows match what the parser produces.
		return new TypeInfoWrappedDataType(parser.getProducedType());
	}

	public void eval(List<RecordEntry> records) {
		// The whole batch is handed to the parser, which may emit zero or more rows for it.
		parser.parseAndCollect(records, collector);
	}
}
