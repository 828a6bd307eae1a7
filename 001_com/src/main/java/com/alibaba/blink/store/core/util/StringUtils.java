package com.alibaba.blink.store.core.util;

import com.alibaba.blink.store.core.InterfaceAudience;

import java.util.List;

/**
 * String helpers of the store client.
 */
@InterfaceAudience.Internal
public class StringUtils {

    /**
     * Whether the string is not empty and holds decimal digits only; false for null.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9; a sign or a dot
            // gives false.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String join(List<String> parts, String separator) {
        // Throws NullPointerException on a null list or separator; null elements appear as "null".
        return String.join(separator, parts);
    }
}
