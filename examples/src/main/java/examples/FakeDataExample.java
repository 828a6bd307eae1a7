package examples;

import com.alibaba.blink.streaming.connectors.common.bpt.FakeDataConfig;
import com.alibaba.blink.streaming.connectors.common.bpt.FakeDataModifier;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.types.Row;

/**
 * Amplifies a few rows as a pressure test would: parses a FakeDataConfig, finds the hot-key column
 * and prints ratio fake rows per input row, each round with its own suffix. Optional argument: the
 * config ("key=value,key=value"; regex strategies take the regex in hex after "regex_").
 */
public class FakeDataExample {

	public static void run(String[] args) {
		// city: "[A-Z][a-z]{4}"
		String text = args.length > 0 ? args[0] : "ratio=3,hotKeyRatio=4,hotKeyColumnName=user,hotKeyValueSet=ann;bob,"
			+ "dataStrategy=id:suffix;user:random;city:regex_5b412d5a5d5b612d7a5d7b347d;note:none";
		FakeDataConfig config = new FakeDataConfig(text, ",", "=");
		RowTypeInfo rowType = new RowTypeInfo(new TypeInformation[]{Types.STRING, Types.STRING, Types.STRING, Types.STRING},
			new String[]{"id", "user", "city", "note"});
		// A negative index means no hot-key column was found, which the hot check below guards
		// against.
		int hotKey = config.updateHotKeyAndGetHotKeyIndex(rowType);
		System.out.println("ratio " + config.getRatio() + ", hot key column " + hotKey + " (" + config.getHotKeyType() + ")");
		FakeDataModifier modifier = new FakeDataModifier(config);
		Row[] rows = {Row.of("1001", "ann", "Paris", "first"), Row.of("1002", "carl", "Oslo", "second")};
		for (Row row : rows) {
			for (int round = 0; round < config.getRatio(); round++) {
				// The suffix is reset every round, so the ratio copies of one row differ from one
				// another, for example "_0", "_1" and "_2" with ratio 3.
				modifier.setDataProperty("suffix=_" + round);
				Row fake = new Row(row.getArity());
				for (int i = 0; i < row.getArity(); i++) {
					// The cast holds only because every column of rowType is STRING.
					fake.setField(i, modifier.modify(rowType.getFieldNames()[i], (String) row.getField(i)));
				}
				// Hotness is judged on the input row's value, not on the modified one.
				boolean hot = hotKey >= 0 && config.isHotKey((String) row.getField(hotKey));
				System.out.println(row + " -> " + fake + (hot ? " (hot key)" : ""));
			}
		}
	}
}
