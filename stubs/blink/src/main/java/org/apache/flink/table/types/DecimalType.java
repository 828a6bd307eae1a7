/*
 * Stand-in for the stream engine's org.apache.flink.table.types.DecimalType (not in Apache Flink
 * 1.5.1): the DECIMAL(precision, scale) field type.
 */
package org.apache.flink.table.types;

/**
 * The DECIMAL type of a precision and a scale.
 */
public class DecimalType implements InternalType {

	private static final long serialVersionUID = 1L;

	private final int precision;
	private final int scale;

	public DecimalType(int precision, int scale) {
		this.precision = precision;
		this.scale = scale;
	}

	public int precision() {
		return precision;
	}

	public int scale() {
		return scale;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DecimalType && precision == ((DecimalType) o).precision && scale == ((DecimalType) o).scale;
	}

	@Override
	public int hashCode() {
		return 31 * precision + scale;
	}

	@Override
	public String toString() {
		return "DECIMAL(" + precision + "," + scale + ")";
	}
}
