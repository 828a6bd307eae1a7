package com.alibaba.blink.streaming.connectors.common.router;

import java.io.Serializable;

/**
 * Routes the records of a logical table to physical tables. Sink builders store it in serialized
 * form, so it must be serializable.
 */
public interface PhysicalTableNameRouter extends Serializable {
}
