/*
 * Tests that FakeDataConfig parses comma-separated key=value settings, with ';' between hot key
 * values and dataStrategy entries of column:strategy, and that FakeDataModifier changes a column's
 * value per its strategy or leaves it as is.
 */
package com.alibaba.blink.streaming.connectors.common.bpt;

import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.table.types.TypeInfoWrappedDataType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FakeDataTest {

	@Test
	public void parsesConfigAndModifiesColumns() {
		// "[a-c]{3}-[0-9]{2}" and the malformed "[a-" in hex
		FakeDataConfig config = new FakeDataConfig("ratio=2.5,hotKeyRatio=5,hotKeyColumnName=user,hotKeyValueSet=u1;u2,"
			+ "dataStrategy=id:suffix;user:random;city:none;code:regex_5b612d635d7b337d2d5b302d395d7b327d;bad:regex_5b612d,"
			+ "pullInterval=100", ",", "=");
		// The delta of 0 demands the exact double 2.5.
		assertEquals(2.5, config.getRatio(), 0);
		assertEquals(100, config.getPullInterval());
		// hotKeyValueSet is split on ';', giving u1 and u2.
		assertTrue(config.isHotKey("u2"));
		assertFalse(config.isHotKey("u3"));
		RowTypeInfo rowType = new RowTypeInfo(new TypeInformation[]{Types.LONG, Types.STRING}, new String[]{"id", "user"});
		// The hot key column user is field 1 of (id, user), so its index is 1.
		assertEquals(1, config.updateHotKeyAndGetHotKeyIndex(rowType));
		assertEquals(new TypeInfoWrappedDataType(Types.STRING), config.getHotKeyType());

		FakeDataModifier modifier = new FakeDataModifier(config);
		// The suffix strategy appends the suffix property: "42" + "_7" = "42_7".
		modifier.setDataProperty("suffix=_7");
		assertEquals("42_7", modifier.modify("id", "42"));
		assertNull(modifier.modify("id", null));
		// The random strategy replaces the value with alphanumerics, five of them for this input.
		assertTrue(modifier.modify("user", "alice").matches("[0-9a-zA-Z]{5}"));
		assertNull(modifier.modify("user", null));
		assertEquals("Paris", modifier.modify("city", "Paris"));
		assertTrue(modifier.modify("code", "x").matches("[a-c]{3}-[0-9]{2}"));
		// A regex strategy with a malformed pattern leaves the value unchanged.
		assertEquals("kept", modifier.modify("bad", "kept"));
		// A column with no strategy keeps its value.
		assertEquals("v", modifier.modify("other", "v"));
		// without a suffix entry values keep their text
		modifier.setDataProperty("round=2");
		assertEquals("42", modifier.modify("id", "42"));
	}

	@Test
	public void rejectsInvalidParams() {
		assertInvalid("ratio=abc", "Data ratio must be a double value, current is abc");
		// hotKeyRatio must parse as an int, so 1.5 is rejected.
		assertInvalid("hotKeyRatio=1.5", "Hot key ratio must be a int value, current is 1.5");
		assertInvalid("pullInterval=x", "pullInterval must be a int value, current is x");
		// An entry without '=' fails, and the message names the separator in use.
		assertInvalid("ratio", "Incorrect key-value format: ratio, current split char is =");
		// Inside dataStrategy the separator is ':', so an entry without it fails.
		assertInvalid("dataStrategy=id", "Incorrect key-value format: id, current split char is :");
		assertInvalid(null, "Some param is null, FakeDataConfig is null, fieldSeparator is ,, keyValueSeparator is =");
	}

	/**
	 * Fails with the config as message when the constructor does not throw.
	 */
	private static void assertInvalid(String config, String message) {
		try {
			new FakeDataConfig(config, ",", "=");
			fail(config);
		} catch (InvalidParamException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
