/*
 * Creates connector objects from ConnectorType constants by reflection. Each method looks up the
 * stored class's public one-argument Schema constructor, calls it, and casts the result to the
 * type the constant declares. Any failure is rethrown as a RuntimeException whose message, from
 * ConnectorErrors, is specific to sources, sinks or dim sources and includes the connector's
 * label.
 */
package com.alibaba.blink.streaming.connectors.api;

import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;

public abstract class Connectors {

	public static <T> T createSource(ConnectorType.ConnectorTypeWrapper<Class<T>> source, Schema schema) {
		try {
			// The catch covers a missing constructor, inaccessible access, or an exception thrown
			// inside the constructor; the original is kept as the cause.
			return (T) source.type.getConstructor(Schema.class).newInstance(schema);
		} catch (Exception e) {
			throw new RuntimeException(ConnectorErrors.INST.innerCreateSourceError(source.toString()), e);
		}
	}

	public static <T> T createSink(ConnectorType.ConnectorTypeWrapper<Class<T>> sink, Schema schema) {
		try {
			return (T) sink.type.getConstructor(Schema.class).newInstance(schema);
		} catch (Exception e) {
			throw new RuntimeException(ConnectorErrors.INST.innerCreateSinkError(sink.toString()), e);
		}
	}

	/**
	 * Passes a null Schema, so the sink class's Schema constructor must tolerate null for this
	 * overload to work.
	 */
	public static <T> T createSink(ConnectorType.ConnectorTypeWrapper<Class<T>> sink) {
		return createSink(sink, null);
	}

	public static <T> T createDimSource(ConnectorType.ConnectorTypeWrapper<Class<T>> dimSource, Schema schema) {
		try {
			return (T) dimSource.type.getConstructor(Schema.class).newInstance(schema);
		} catch (Exception e) {
			throw new RuntimeException(ConnectorErrors.INST.innerCreateDimError(dimSource.toString()), e);
		}
	}

}
