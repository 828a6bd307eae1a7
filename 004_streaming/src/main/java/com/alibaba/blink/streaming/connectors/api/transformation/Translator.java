package com.alibaba.blink.streaming.connectors.api.transformation;

import org.apache.flink.api.common.functions.RichFlatMapFunction;
import org.apache.flink.api.java.typeutils.ResultTypeQueryable;

/**
 * {@link Translator} is a helper class to allow users to apply rich functions on streams.
 * <p>Here is an example of applying a map function on a stream which will transform all upper case characters to
 * lower case:
 * <p>SingleOutputStreamOperator s = ...
 * s = s.transform(new MyTranslator());
 * public class MyTranslator extends Translator<String, String> {
 * {@literal @}Override
 * public void flatMap(String value, Collector<String> collector) throws Exception {
 * collector.collect(value.toLowerCase());
 * }
 * }
 *
 * @param <IN> the type of input stream element.
 * @param <OUT> the type of output stream element.
 */
public abstract class Translator<IN, OUT>
        extends RichFlatMapFunction<IN, OUT>
        implements ResultTypeQueryable<OUT> {
}
