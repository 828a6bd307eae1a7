/*
 * Holds the settings for generating fake or amplified data and builds them from one delimited
 * string. The parsing constructor splits the string with mapFromString into key/value pairs,
 * copies each known key into its field, parses numbers and the nested strategy list, and skips
 * unknown keys. Only after updateHotKeyAndGetHotKeyIndex has run with a row type do getHotKeyIndex
 * and getHotKeyType return anything but -1 and null. Per-column strategies are read back with
 * getDataStrategy, and isOtsReady reports whether every OTS connection setting is non-empty.
 */
package com.alibaba.blink.streaming.connectors.common.bpt;

import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeInfoWrappedDataType;

/**
 * Parameter Description:
 * <p>
 * ratio: Data amplification multiple, default is 1
 * dataStrategy: Build strategies column by column (column:strategy separated by ';'):
 * suffix(add suffix), random(replace with random string), none(do not fake the columns),
 * and regex(composite regex expression, in hexstring).
 * <p>
 * otsInstanceName: OTS instance name
 * otsTableName: OTS data table name
 * otsEndPoint: OTS connection address
 * otsAccessKeyId: OTS authorized key id
 * otsAccessKeySecret: OTS authorized key secret
 * otsKeyColumnName: Field names for key-value, default is key
 * otsValueColumnName: Field names for key-value, default is value
 */
public class FakeDataConfig implements Serializable {

	/**
	 * Keys recognised by the parsing constructor; any other key in the config string is ignored.
	 */
	public static final String PULL_INTERVAL_NAME = "pullInterval";
	public static final String OTS_INSTANCE_NAME = "otsInstanceName";
	public static final String OTS_TABLE_NAME = "otsTableName";
	public static final String OTS_END_POINT = "otsEndPoint";
	public static final String OTS_ACCESSKEY_ID = "otsAccessKeyId";
	public static final String OTS_ACCESSKEY_SECRET = "otsAccessKeySecret";
	public static final String OTS_KEY_COLUMN_NAME = "otsKeyColumnName";
	public static final String OTS_VALUE_COLUMN_NAME = "otsValueColumnName";

	public static final String DATA_RATIO_NAME = "ratio";
	public static final String DATA_STRATEGY_NAME = "dataStrategy";

	public static final String HOT_KEY_COLUMN_NAME = "hotKeyColumnName";
	public static final String HOT_KEY_RATIO = "hotKeyRatio";
	public static final String HOT_KEY_VALUE_SET = "hotKeyValueSet";
	/**
	 * Separates hot key values, so "a;b;c" registers three values.
	 */
	public static final String HOT_KEY_VALUE_SET_SEPARATOR = ";";

	/**
	 * Separators of the nested dataStrategy value: "name:suffix;id:random" maps name to suffix and
	 * id to random.
	 */
	public static final String STRATEGY_FIELD_SEPARATOR = ";";
	public static final String STRATEGY_KEY_VALUE_SEPARATOR = ":";

	public static final String DATA_PROPERTY_NAME = "__blink_bpt_property__";

	private double ratio = 1.0;
	/**
	 * A hot key ratio of 1 or less disables hot key handling, and updateHotKeyAndGetHotKeyIndex
	 * then reports -1.
	 */
	private int hotKeyRatio = 1;
	private int pullInterval = 3000;
	/**
	 * -1 means no hot key column is resolved; this field and colType are only set by
	 * updateHotKeyAndGetHotKeyIndex.
	 */
	private int hotKeyIndex = -1;

	private String otsInstanceName = "";
	private String otsTableName = "";
	private String otsEndPoint = "";
	private String otsAccessKeyId = "";
	private String otsAccessKeySecret = "";
	/**
	 * The two OTS column names start non-empty, so isOtsReady only fails on them if a setter
	 * clears them.
	 */
	private String otsKeyColumnName = "key";
	private String otsValueColumnName = "value";
	private String hotKeyColumnName = "";
	private DataType colType = null;

	/**
	 * A LinkedHashMap, so strategies keep the order in which columns were configured; a column set
	 * twice keeps its latest strategy.
	 */
	private HashMap<String, String> dataStrategy = new LinkedHashMap<>();

	/**
	 * A set, so repeated hot key values collapse into one entry.
	 */
	private Set<String> hotKeyValueSet = new HashSet<>();

	public FakeDataConfig() {
	}

	public String getOtsKeyColumnName() {
		return otsKeyColumnName;
	}

	public void setOtsKeyColumnName(String otsKeyColumnName) {
		this.otsKeyColumnName = otsKeyColumnName;
	}

	public String getOtsValueColumnName() {
		return otsValueColumnName;
	}

	public void setOtsValueColumnName(String otsValueColumnName) {
		this.otsValueColumnName = otsValueColumnName;
	}

	public int getPullInterval() {
		return pullInterval;
	}

	public void setPullInterval(int pullInterval) {
		this.pullInterval = pullInterval;
	}

	public double getRatio() {
		return ratio;
	}

	public void setRatio(double ratio) {
		this.ratio = ratio;
	}

	/**
	 * Returns null for a column without a strategy, which FakeDataModifier.modify treats as
	 * leaving the value unchanged.
	 */
	public String getDataStrategy(String column) {
		return dataStrategy.get(column);
	}

	public void setDataStrategy(String column, String strategy) {
		dataStrategy.put(column, strategy);
	}

	public String getOtsInstanceName() {
		return otsInstanceName;
	}

	public void setOtsInstanceName(String otsInstanceName) {
		this.otsInstanceName = otsInstanceName;
	}

	public String getOtsTableName() {
		return otsTableName;
	}

	public void setOtsTableName(String otsTableName) {
		this.otsTableName = otsTableName;
	}

	public String getOtsEndPoint() {
		return otsEndPoint;
	}

	public void setOtsEndPoint(String otsEndPoint) {
		this.otsEndPoint = otsEndPoint;
	}

	public String getOtsAccessKeyId() {
		return otsAccessKeyId;
	}

	public void setOtsAccessKeyId(String otsAccessKeyId) {
		this.otsAccessKeyId = otsAccessKeyId;
	}

	public String getOtsAccessKeySecret() {
		return otsAccessKeySecret;
	}

	public void setOtsAccessKeySecret(String otsAccessKeySecret) {
		this.otsAccessKeySecret = otsAccessKeySecret;
	}

	public String getHotKeyColumnName() {
		return hotKeyColumnName;
	}

	public void setHotKeyColumnName(String hotKeyColumnName) {
		this.hotKeyColumnName = hotKeyColumnName;
	}

	public int getHotKeyRatio() {
		return hotKeyRatio;
	}

	public void setHotKeyRatio(int hotKeyRatio) {
		this.hotKeyRatio = hotKeyRatio;
	}

	/**
	 * Exact, case-sensitive string match against the configured hot key values.
	 */
	public boolean isHotKey(String value) {
		return hotKeyValueSet != null && hotKeyValueSet.contains(value);
	}

	/**
	 * Recreates the set if it is null, so adding always succeeds.
	 */
	public void addHotKey(String value) {
		if (hotKeyValueSet == null) {
			hotKeyValueSet = new HashSet<>();
		}
		hotKeyValueSet.add(value);
	}

	public int getHotKeyIndex() {
		return hotKeyIndex;
	}

	public DataType getHotKeyType() {
		return colType;
	}

	public boolean isHotKeyValueSetEmpty() {
		return hotKeyValueSet.isEmpty();
	}

	/**
	 * Resolves hotKeyColumnName to a field position in the row type and records that field's type.
	 * Example: hotKeyRatio 3, hotKeyColumnName "uid", fields [id, uid, name] gives index 1 and
	 * colType wrapping the type of uid; with hotKeyRatio 1 or a null row type the result is -1.
	 */
	public int updateHotKeyAndGetHotKeyIndex(RowTypeInfo rowTypeInfo) {
		if (hotKeyRatio <= 1) {
			hotKeyIndex = -1;
		} else if (rowTypeInfo != null) {
			String[] fieldNames = rowTypeInfo.getFieldNames();
			// The loop does not stop at a match, so with repeated names the last matching position
			// wins; if nothing matches, hotKeyIndex and colType keep their earlier values.
			for (int i = 0; i < fieldNames.length; i++) {
				if (hotKeyColumnName.equals(fieldNames[i])) {
					hotKeyIndex = i;
					colType = new TypeInfoWrappedDataType(rowTypeInfo.getTypeAt(hotKeyIndex));
				}
			}
		} else {
			hotKeyIndex = -1;
		}
		return hotKeyIndex;
	}

	/**
	 * All seven settings must be non-empty; a single null or empty one makes this false.
	 */
	public boolean isOtsReady() {
		if (StringUtils.isEmpty(otsAccessKeyId) ||
				StringUtils.isEmpty(otsAccessKeySecret) ||
				StringUtils.isEmpty(otsKeyColumnName) ||
				StringUtils.isEmpty(otsValueColumnName) ||
				StringUtils.isEmpty(otsEndPoint) ||
				StringUtils.isEmpty(otsInstanceName) ||
				StringUtils.isEmpty(otsTableName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * String.split takes a regex, so separators are escaped to match literally: | becomes \| and .
	 * becomes \. The backslash is handled first, otherwise the backslashes added for later
	 * characters would be escaped again. Blank input is returned unchanged.
	 */
	protected static String escapeExprSpecialWord(String keyword) {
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
	 * Parses text such as "a=1,b=2" with separators "," and "=" into the ordered map {a=1, b=2}.
	 * Empty fields, as between two adjacent separators, are skipped, and a null argument yields an
	 * empty map.
	 */
	public static Map<String, String> mapFromString(String mapString, String fieldSeparator, String keyValueSeparator) {
		HashMap<String, String> result = new LinkedHashMap<>();
		if (mapString != null && fieldSeparator != null && keyValueSeparator != null) {
			String safeFieldSeparator = escapeExprSpecialWord(fieldSeparator);
			String safeKeyValueSeparator = escapeExprSpecialWord(keyValueSeparator);
			String[] fields = mapString.split(safeFieldSeparator);
			for (String field : fields) {
				if (field.length() != 0) {
					String[] keyValue = field.split(safeKeyValueSeparator);
					// Each field must split into exactly two parts: "a=1=2" gives three and "a="
					// gives one, because split drops trailing empty strings, and both throw
					// InvalidParamException. A repeated key keeps its last value.
					if (keyValue.length != 2) {
						throw new InvalidParamException(
								String.format("Incorrect key-value format: %s, current split char is %s", field, keyValueSeparator));
					}
					result.put(keyValue[0], keyValue[1]);
				}
			}
		}
		return result;
	}

	/**
	 * Keys are applied in the order they appear; a bad number or malformed pair aborts
	 * construction with InvalidParamException. Any null argument also throws, with the message
	 * telling whether the config string itself was null.
	 */
	public FakeDataConfig(String configString, String fieldSeparator, String keyValueSeparator) {
		if (configString != null && fieldSeparator != null && keyValueSeparator != null) {
			Map<String, String> stringMap = mapFromString(configString, fieldSeparator, keyValueSeparator);
			for (String key : stringMap.keySet()) {
				String value = stringMap.get(key);
				switch (key) {
					case OTS_ACCESSKEY_ID:
						otsAccessKeyId = value;
						break;
					case OTS_ACCESSKEY_SECRET:
						otsAccessKeySecret = value;
						break;
					case OTS_END_POINT:
						otsEndPoint = value;
						break;
					case OTS_INSTANCE_NAME:
						otsInstanceName = value;
						break;
					case OTS_TABLE_NAME:
						otsTableName = value;
						break;
					case OTS_KEY_COLUMN_NAME:
						otsKeyColumnName = value;
						break;
					case OTS_VALUE_COLUMN_NAME:
						otsValueColumnName = value;
						break;
					case HOT_KEY_COLUMN_NAME:
						hotKeyColumnName = value;
						break;
					case HOT_KEY_RATIO:
						try {
							hotKeyRatio = Integer.valueOf(value);
						} catch (NumberFormatException e) {
							throw new InvalidParamException(String.format("Hot key ratio must be a int value, current is %s", value));
						}
						break;
					case DATA_RATIO_NAME:
						try {
							ratio = Double.valueOf(value);
						} catch (NumberFormatException e) {
							throw new InvalidParamException(String.format("Data ratio must be a double value, current is %s", value));
						}
						break;
					case DATA_STRATEGY_NAME:
						// The strategy value is parsed again with its own separators; its entries
						// are added to any strategies already present rather than replacing them.
						Map<String, String> map = mapFromString(value, STRATEGY_FIELD_SEPARATOR, STRATEGY_KEY_VALUE_SEPARATOR);
						for (String column : map.keySet()) {
							String strategy = map.get(column);
							if (strategy != null && strategy.length() > 0) {
								dataStrategy.put(column, strategy);
							}
						}
						break;
					case HOT_KEY_VALUE_SET:
						// Empty entries between adjacent separators, as in "a;;b", are added as
						// empty-string hot keys, while trailing ones are dropped by split.
						String[] splits = value.split(escapeExprSpecialWord(HOT_KEY_VALUE_SET_SEPARATOR));
						for (String split : splits) {
							addHotKey(split);
						}
						break;
					case PULL_INTERVAL_NAME:
						try {
							pullInterval = Integer.valueOf(value);
						} catch (NumberFormatException e) {
							throw new InvalidParamException(String.format("pullInterval must be a int value, current is %s", value));
						}
						break;
					// Unknown keys are ignored without error.
					default:
						break;
				}
			}
		} else {
			if (configString == null) {
				throw new InvalidParamException(String.format("Some param is null, FakeDataConfig is null, fieldSeparator is %s, keyValueSeparator is %s", fieldSeparator, keyValueSeparator));
			} else {
				throw new InvalidParamException(String.format("Some param is null, FakeDataConfig is not null, fieldSeparator is %s, keyValueSeparator is %s", fieldSeparator, keyValueSeparator));
			}
		}
	}
}
