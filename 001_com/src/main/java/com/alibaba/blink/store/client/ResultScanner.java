/*
 * Closeable source of scanned rows, read one at a time, in groups of a requested size, or by
 * iteration; close declares no checked exception.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.rpc.RpcException;

import java.io.Closeable;
import java.util.List;

@InterfaceAudience.Internal
public interface ResultScanner extends Closeable, Iterable<ScanResult> {
    ScanResult next() throws RpcException;

    List<ScanResult> next(int nbRows) throws RpcException;

    @Override
    void close();

}
