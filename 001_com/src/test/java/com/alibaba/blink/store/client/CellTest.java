/*
 * Checks how store cells carry values: type checks between integer widths, the empty cell as null,
 * arrays of cells, equality by value, and a decimal encoded as 16 two's-complement bytes, low byte
 * first. It also covers truncation to the column's scale and the sizes and scales that are
 * rejected.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.meta.Column;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.TypeParameter;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import shaded.store.client.com.google.protobuf.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * How cells travel: the type check, null as the empty cell, arrays, and the 16-byte little-endian
 * decimal.
 */
public class CellTest {

	@Test
	public void typeChecksNullAndArrays() {
		// An INT8 cell passes as INT16, but an INT32 cell does not pass as INT64.
		assertTrue(Cell.isType(ColumnSchema.Type.INT16, Cell.ofInt8((byte) 1).getData()));
		assertFalse(Cell.isType(ColumnSchema.Type.INT64, Cell.ofInt32(1).getData()));

		// null is the cell with no field set, apart from zero or empty
		assertEquals(ServiceContractMsg.Cell.getDefaultInstance(), Cell.ofString(null).getData());
		assertNull(Cell.of(ServiceContractMsg.Cell.getDefaultInstance()).getInt32());
		assertEquals(Integer.valueOf(0), Cell.of(Cell.ofInt32(0).getData()).getInt32());

		Array<Cell> array = new Array<>();
		array.add(Cell.ofInt32(1)).add(Cell.ofInt32(2));
		assertEquals(2, Cell.ofArray(array).getData().getArray().getDataCount());
		// Elements are read back in order, so index 1 holds 2.
		assertEquals(Integer.valueOf(2), Cell.of(Cell.ofArray(array).getData()).getArray().get(1).getInt32());
	}

	@Test
	public void equalCellsAreOneSetMember() {
		// Two built cells and one rebuilt from raw data compare equal and share a hash, so the set
		// keeps one.
		Set<Cell> cells = new HashSet<>(Arrays.asList(Cell.ofInt64(5L), Cell.ofInt64(5L), Cell.of(Cell.ofInt64(5L).getData())));
		assertEquals(1, cells.size());
		assertTrue(cells.contains(Cell.ofInt64(5L)));
	}

	@Test
	public void decimalIsSixteenLittleEndianBytes() {
		byte[] bytes = Cell.DecimalToBytes(new BigDecimal("123.456"), 2);
		assertEquals(16, bytes.length);
		// unscaled 12345 = 0x3039, truncated, low byte first
		assertEquals(0x39, bytes[0] & 0xff);
		assertEquals(0x30, bytes[1] & 0xff);
		// The top byte carries the sign, so a positive value ends in 0.
		assertEquals(0, bytes[15]);
		// BytesToDecimal reverses the array it is given
		assertEquals(new BigDecimal("123.45"), Cell.BytesToDecimal(bytes.clone(), 2));

		byte[] negative = Cell.DecimalToBytes(new BigDecimal("-1"), 0);
		byte[] allOnes = new byte[16];
		java.util.Arrays.fill(allOnes, (byte) -1);
		// -1 in two's complement, sign-extended to 16 bytes, is all 0xff.
		assertArrayEquals(allOnes, negative);

		Column column = new Column("price", ColumnSchema.Type.DECIMAL, true, "", ColumnSchema.StructType.NORMAL,
			new TypeParameter.DecimalTypeParameters(38, 3));
		ServiceContractMsg.Cell raw = Cell.ofDecimal(new BigDecimal("-98765.4321"), 3).getData();
		// The column's scale of 3 is applied on write, so -98765.4321 is cut to -98765.432.
		assertEquals(new BigDecimal("-98765.432"), Cell.createCell(column, raw).getDecimal());
		// An empty cell reads back as a null decimal even for a decimal column.
		assertNull(Cell.createCell(column, ServiceContractMsg.Cell.getDefaultInstance()).getDecimal());

		try {
			// 10^39 needs more than 16 bytes, since the largest 16-byte signed value is about 1.7
			// × 10^38.
			Cell.DecimalToBytes(BigDecimal.ONE.movePointRight(39), 0);
			fail("17 bytes do not fit");
		} catch (NumberFormatException expected) {
		}
		try {
			Cell.DecimalToBytes(BigDecimal.ONE, 39);
			fail("scale above 38");
		} catch (NumberFormatException expected) {
		}
		// 123.459 at scale 2 encodes like 123.456, which shows the digits are truncated, not
		// rounded.
		assertEquals(ByteString.copyFrom(bytes), Cell.ofDecimal(new BigDecimal("123.459"), 2).getData().getBytes());
	}
}
