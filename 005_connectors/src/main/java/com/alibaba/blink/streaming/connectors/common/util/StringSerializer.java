/*
 * Parses text into the Java object for a given ByteSerializer value type, first turning any string
 * found in the caller's nullValues set into null. Numeric and temporal types go through the JDK
 * parse and valueOf methods, and booleans go through parseBoolean. The two-argument overload skips
 * the null-marker check.
 */
package com.alibaba.blink.streaming.connectors.common.util;

import com.alibaba.blink.streaming.connector.hbase.utils.ByteSerializer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Set;

/**
 * Util for String serialize into boolean, int, string, etc.
 */
public class StringSerializer {

  public static Object deserialize(String value, ByteSerializer.ValueType type, Set<String> nullValues) {
    // This check runs before the switch, so a marker such as "N/A" yields null even for String
    // columns.
    if (null != nullValues && nullValues.contains(value)) {
      return null;
    }

    switch (type) {
      case V_ByteArray:
        // A null value throws NullPointerException here, while a null String value is simply
        // returned.
        return value.getBytes();
      case V_String:
        return value;
      case V_Byte:
        // Takes the first byte of the default-charset encoding, so "A" gives 65 in
        // ASCII-compatible charsets, and a null value gives 0 rather than null.
        return null == value ? (byte) 0 : value.getBytes()[0];
      case V_Short:
        return null == value ? null : Short.parseShort(value);
      case V_Integer:
        return null == value ? null : Integer.parseInt(value);
      case V_Long:
        return null == value ? null : Long.parseLong(value);
      case V_Float:
        return null == value ? null : Float.parseFloat(value);
      case V_Double:
        return null == value ? null : Double.parseDouble(value);
      case V_Boolean:
        return null == value ? null : parseBoolean(value);
      case V_Timestamp:
        if (null == value) {
          return null;
        }
        try {
          // Integer text is read as epoch milliseconds, e.g. "0" gives the epoch instant. Any
          // other text must match Timestamp.valueOf's yyyy-[m]m-[d]d hh:mm:ss[.f...] form, or an
          // IllegalArgumentException escapes.
          return new Timestamp(Long.parseLong(value));
        } catch (NumberFormatException ex) {
          return Timestamp.valueOf(value);
        }
      case V_Date:
        return null == value ? null : Date.valueOf(value);
      case V_Time:
        // Time accepts only epoch milliseconds, unlike Timestamp, which also accepts formatted
        // text.
        return null == value ? null : new Time(Long.parseLong(value));
      case V_BigDecimal:
        return null == value ? null : new BigDecimal(value);
      case V_BigInteger:
        return null == value ? null : new BigInteger(value);
      default:
        throw new IllegalArgumentException("Unknown type index " + type);
    }
  }

  public static Object deserialize(String value, ByteSerializer.ValueType type) {
    return deserialize(value, type, null);
  }

  /**
   * Accepts true and false in any letter case, plus exactly "1" and "0"; null, "yes" or " 1" throw
   * IllegalArgumentException.
   */
  static Boolean parseBoolean(String s) {
    if (s != null) {
      if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
        return Boolean.valueOf(s);
      }
      if (s.equals("1")) {
        return true;
      }
      if (s.equals("0")) {
        return false;
      }
  	}
    throw new IllegalArgumentException(s + " is not a boolean. Only true, false, 1, 0 are valid.");
  }

}
