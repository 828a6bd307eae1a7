/*
 * Marks a SQLException that FrontendClient rethrows at once instead of retrying, such as a failed
 * connection setup.
 */
package com.alibaba.blink.store.client.util;

import java.sql.SQLException;

public class SqlExceptionShouldNotRetry extends SQLException {
    public SqlExceptionShouldNotRetry() {
        super();
    }

    public SqlExceptionShouldNotRetry(String s) {
        super(s);
    }

    public SqlExceptionShouldNotRetry(Exception e) {
        super(e);
    }
}
