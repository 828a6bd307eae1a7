/*
 * Rewrites individual column values according to the per-column strategy held in a FakeDataConfig.
 * modify looks up the column's strategy and then appends the current suffix, replaces the value
 * with random alphanumerics of the same length, leaves it alone, or generates a string from a
 * hex-encoded regex. The suffix comes from setDataProperty or setCurrentSuffix, and all random
 * output shares one Random that is rebuilt after deserialization.
 */
package com.alibaba.blink.streaming.connectors.common.bpt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakeDataModifier implements Serializable {

	private static final Logger LOG = LoggerFactory.getLogger(FakeDataModifier.class);

	public static final String SUFFIX_NAME = "suffix";

	private FakeDataConfig config;

	private String currentSuffix = "";

	/**
	 * Transient, so it is null after deserialization; getRandom recreates it, seeded with the
	 * current time.
	 */
	private transient Random r = new Random(System.currentTimeMillis());


	protected Random getRandom() {
		if (r == null) {
			r = new Random(System.currentTimeMillis());
		}
		return r;
	}

	protected String escapeExprSpecialWord(String keyword) {
		if (StringUtils.isNotBlank(keyword)) {
			String[] specialChars = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
			for (String key : specialChars) {
				if (keyword.contains(key)) {
					keyword = keyword.replace(key, "\\" + key);
				}
			}
		}
		return keyword;
	}

	/**
	 * Same parsing as FakeDataConfig.mapFromString, except that a malformed pair is logged and
	 * skipped instead of throwing.
	 */
	protected HashMap<String, String> mapFromString(String mapString, String fieldSeparator, String keyValueSeparator) {
		HashMap<String, String> result = new LinkedHashMap<>();
		if (mapString != null && fieldSeparator != null && keyValueSeparator != null) {
			String safeFieldSeparator = escapeExprSpecialWord(fieldSeparator);
			String safeKeyValueSeparator = escapeExprSpecialWord(keyValueSeparator);
			String[] fields = mapString.split(safeFieldSeparator);
			for (String field : fields) {
				if (field.length() != 0) {
					String[] keyValue = field.split(safeKeyValueSeparator);
					if (keyValue.length == 2) {
						result.put(keyValue[0], keyValue[1]);
					} else {
						LOG.error(String.format("Incorrect key-value format: %s, current split char is %s", field, keyValueSeparator));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Picks each character uniformly from the 62 digits and letters; length 0 gives an empty
	 * string.
	 */
	protected String createRandomCharData(int length) {
		String dict = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(dict.charAt(getRandom().nextInt(dict.length())));
		}
		return sb.toString();
	}

	public FakeDataModifier() {
	}

	public FakeDataModifier(FakeDataConfig config) {
		setPerformanceTestConfig(config);
	}

	public void setPerformanceTestConfig(FakeDataConfig config) {
		this.config = config;
	}

	/**
	 * Expects text such as "suffix=_x". Only the suffix entry is used. If it is absent,
	 * currentSuffix becomes "" and suffix() leaves values unchanged.
	 */
	public void setDataProperty(String property) {
		// Splits on commas and equals signs, so "suffix=_x,other=y" sets the suffix to _x and
		// ignores other.
		HashMap<String, String> map = mapFromString(property, ",", "=");
		setCurrentSuffix(map.getOrDefault(SUFFIX_NAME, ""));
	}

	public String getCurrentSuffix() {
		return currentSuffix;
	}

	public void setCurrentSuffix(String suffix) {
		this.currentSuffix = suffix;
	}

	private String suffix(String data) {
		return data == null ? null : data + currentSuffix;
	}

	private String none(String data) {
		return data;
	}

	/**
	 * Keeps the original length: "abc" becomes three random alphanumeric characters; null stays null.
	 */
	private String random(String data) {
		return data == null ? null : createRandomCharData(data.length());
	}

	/**
	 * Returns the value unchanged when no config is set, the column is null, the column has no
	 * strategy, or the strategy name is not recognised.
	 */
	public String modify(String column, String value) {
		if (config == null || column == null) {
			return value;
		} else {
			String strategy = config.getDataStrategy(column);
			if (strategy == null) {
				return value;
			} else {
				if (FakeDataModifier.SUFFIX_NAME.equals(strategy)) {
					return suffix(value);
				} else if ("random".equals(strategy)) {
					return random(value);
				} else if ("none".equals(strategy)) {
					return none(value);
				} else if (strategy.startsWith("regex_")) {
					// the regex follows the prefix as a hex-encoded string
					String regex = HexStringEncoder.decode(strategy.substring("regex_".length()));
					// If the decoded pattern is rejected with IllegalArgumentException, the stack
					// trace is printed and the original value is returned.
					try {
						return new Xeger(regex, getRandom()).generate();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return value;
					}
				} else {
					return value;
				}
			}
		}
	}

	/**
	 * Replaces the generator with a new one seeded from the current time, restarting the random
	 * sequence.
	 */
	public void refreshRandom() {
		r = new Random(System.currentTimeMillis());
	}
}
