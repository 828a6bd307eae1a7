package com.alibaba.blink.streaming.connectors.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Date parsing of the connectors.
 */
public class DateUtil {

	/**
	 * Epoch milliseconds of a date text in the given format, read in the given time zone (the
	 * JVM's when null or empty).
	 */
	public static long parseDateString(String format, String date, String timeZone) throws ParseException {
		// A new format for each call, since a SimpleDateFormat must not be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		if (timeZone != null && !timeZone.isEmpty()) {
			// An unknown zone ID gives GMT from TimeZone.getTimeZone, not an error.
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return sdf.parse(date).getTime();
	}
}
