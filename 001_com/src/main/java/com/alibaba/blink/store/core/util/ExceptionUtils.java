/*
 * Turns a throwable's printed stack trace, including its cause chain, into a string.
 */
package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers of the store client.
 */
@InterfaceAudience.Internal
public class ExceptionUtils {

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        // An autoflushing PrintWriter over a StringWriter collects everything that printStackTrace
        // writes.
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
