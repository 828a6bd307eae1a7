/*
 * Declares a class with no fields, methods or behaviour.
 */
package com.alibaba.blink.store.client.rpc.request;

public class StartBulkLoadRequest {
}
