/*
 * Tests that HBaseTable builds its SQL column list from a row key plus family:qualifier columns,
 * keeps the row key at index 0 with no qualifier, looks qualifiers up by column index or name, and
 * rejects duplicate or unsupported columns.
 */
package com.alibaba.blink.streaming.connectors.api.hbase;

import com.alibaba.blink.streaming.connectors.api.catalog.SQLColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.flink.api.common.typeinfo.Types;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class HBaseTableTest {

	@Test
	public void mapsColumnsToQualifiers() {
		HBaseTable table = new HBaseTable("users")
			.addKey("rk", Types.STRING)
			.addColumn("f1", "n", "name", Types.STRING)
			.addColumn("f2", "a", "age", Types.INT);
		assertEquals("[rk, name, age]", names(table));
		assertArrayEquals(new String[]{"rk"}, table.primaryKey());
		assertEquals(0, table.getKeyIndex());
		// The row key has no qualifier, so index 0 gives null and index 1 is the first added
		// column.
		assertNull(table.getQualifierBySqlColumnIndex(0));
		assertEquals("n", table.getQualifierBySqlColumnIndex(1).qualifier);
		assertEquals("f2", table.getQualifierBySqlColumnName("age").family);
		try {
			// Reusing family f1 with qualifier n under another SQL name is still a duplicate; the
			// message names family:qualifier and the new name.
			table.addColumn("f1", "n", "other", Types.STRING);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("duplicate column: f1:n as other", e.getMessage());
		}
		try {
			// A list type is not a supported column type.
			table.addColumn("f1", "m", "list", Types.LIST(Types.INT));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("unsupported type of column: f1:m found: List<Integer>", e.getMessage());
		}
	}

	@Test
	public void rowKeyOfTheConstructorIsTheFirstColumn() {
		// The constructor's key becomes column 0, as addKey does.
		HBaseTable table = new HBaseTable("users", "rk", Types.STRING).addColumn("f1", "n", "name", Types.STRING);
		assertEquals("[rk, name]", names(table));
		assertNull(table.getQualifierBySqlColumnIndex(0));
		assertEquals("name", table.getQualifierBySqlColumnIndex(1).sqlColumnName);
	}

	/**
	 * Joins the column names in order in List.toString form, e.g. "[rk, name]".
	 */
	private static String names(HBaseTable table) {
		List<String> names = new ArrayList<>();
		for (SQLColumn column : table.columns()) {
			names.add(column.columnName);
		}
		return names.toString();
	}
}
