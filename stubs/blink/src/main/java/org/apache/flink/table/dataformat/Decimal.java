/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.Decimal (not in Apache
 * Flink 1.5.1): the internal form of a decimal field.
 */
package org.apache.flink.table.dataformat;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A decimal value; equal when numerically equal.
 */
public final class Decimal implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BigDecimal value;

	private Decimal(BigDecimal value) {
		this.value = value;
	}

	public static Decimal fromBigDecimal(BigDecimal value) {
		return value == null ? null : new Decimal(value);
	}

	public BigDecimal toBigDecimal() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Decimal && value.compareTo(((Decimal) o).value) == 0;
	}

	@Override
	public int hashCode() {
		return value.stripTrailingZeros().hashCode();
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
