/*
 * Stand-in for the stream engine's org.apache.flink.table.dataformat.GenericArray (not in Apache
 * Flink 1.5.1): the internal form of an array field.
 */
package org.apache.flink.table.dataformat;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An array of element objects of one class.
 */
public class GenericArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object[] array;

	/**
	 * The elements are held as objects whatever isPrimitiveArray and elementClass say.
	 */
	public GenericArray(int numElements, boolean isPrimitiveArray, Class<?> elementClass) {
		this.array = new Object[numElements];
	}

	public void setObject(int pos, Object value) {
		array[pos] = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GenericArray && Arrays.equals(array, ((GenericArray) o).array);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}

	@Override
	public String toString() {
		return Arrays.toString(array);
	}
}
