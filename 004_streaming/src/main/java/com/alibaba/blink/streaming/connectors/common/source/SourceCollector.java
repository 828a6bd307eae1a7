package com.alibaba.blink.streaming.connectors.common.source;

import java.io.Serializable;

/**
 * User hook that turns what a source reads into rows. The engine ships it in serialized form, so
 * it must be serializable.
 */
public interface SourceCollector extends Serializable {
}
