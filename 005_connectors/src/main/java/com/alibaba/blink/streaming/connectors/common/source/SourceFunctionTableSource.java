/*
 * Turns a source function into a table source for both streaming and batch plans. getDataStream
 * asks the subclass for a new function each time and adds it to the environment under the class's
 * simple name. getBoundedStream hands back that same stream. The type is looked up once per call
 * through getReturnTypeInfo, which getReturnType also uses.
 */
package com.alibaba.blink.streaming.connectors.common.source;

import org.apache.flink.api.common.operators.ResourceSpec;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;
import org.apache.flink.streaming.api.datastream.DataStream;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.source.SourceFunction;
import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;

import java.io.Serializable;

/**
 * A table source given by a SourceFunction: its stream, bounded or not, is the function's output.
 * The record type is returnTypeInfo when set, else the one the function reports.
 */
public abstract class SourceFunctionTableSource<T> implements StreamTableSource<T>, BatchTableSource<T>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless a subclass sets it; once set, no type lookup casts or consults the source
	 * function.
	 */
	protected TypeInformation returnTypeInfo;

	public abstract SourceFunction<T> getSourceFunction() throws UnsupportedSourceReqeustTypeException;

	@Override
	public String explainSource() {
		return getClass().getSimpleName();
	}

	@Override
	@SuppressWarnings("unchecked")
	public DataStream<T> getDataStream(StreamExecutionEnvironment execEnv) {
		SourceFunction<T> function = getSourceFunction();
		return execEnv.addSource(function, explainSource(), getReturnTypeInfo(function));
	}

	@Override
	public DataStream<T> getBoundedStream(StreamExecutionEnvironment execEnv) {
		// The batch plan gets the very same stream; whether it ends depends only on the function.
		return getDataStream(execEnv);
	}

	@Override
	public DataType getReturnType() {
		// The function is created only when returnTypeInfo is null, so a subclass whose
		// getSourceFunction throws UnsupportedSourceReqeustTypeException can still report a type
		// by setting the field.
		return new TypeInfoWrappedDataType(returnTypeInfo != null ? returnTypeInfo : getReturnTypeInfo(getSourceFunction()));
	}

	@Override
	public TableStats getTableStats() {
		return null;
	}

	/**
	 * Resources the engine gives the source's operator; null for the default.
	 */
	public ResourceSpec getResource() {
		return null;
	}

	private TypeInformation getReturnTypeInfo(SourceFunction<T> function) {
		if (returnTypeInfo != null) {
			return returnTypeInfo;
		}
		// The cast is unchecked: a function that does not implement ResultTypeQueryable fails here
		// with ClassCastException.
		return ((ResultTypeQueryable) function).getProducedType();
	}
}
