/*
 * Stand-in for the stream engine's org.apache.flink.table.typeutils.BaseRowTypeInfo (not in Apache
 * Flink 1.5.1): the type of BaseRow records with named, typed fields.
 */
package org.apache.flink.table.typeutils;

import java.util.Arrays;

import org.apache.flink.api.common.ExecutionConfig;
import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeutils.TypeSerializer;
import org.apache.flink.api.java.typeutils.runtime.kryo.KryoSerializer;
import org.apache.flink.table.dataformat.BaseRow;

/**
 * Field types and names of a BaseRow.
 */
public class BaseRowTypeInfo extends TypeInformation<BaseRow> {

	private static final long serialVersionUID = 1L;

	private final TypeInformation<?>[] types;
	private final String[] fieldNames;

	public BaseRowTypeInfo(TypeInformation<?>[] types, String[] fieldNames) {
		this.types = types;
		this.fieldNames = fieldNames;
	}

	public TypeInformation<?> getTypeAt(int pos) {
		return types[pos];
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	@Override
	public boolean isBasicType() {
		return false;
	}

	@Override
	public boolean isTupleType() {
		return false;
	}

	@Override
	public int getArity() {
		return types.length;
	}

	@Override
	public int getTotalFields() {
		return types.length;
	}

	@Override
	public Class<BaseRow> getTypeClass() {
		return BaseRow.class;
	}

	@Override
	public boolean isKeyType() {
		return false;
	}

	/**
	 * Rows are serialized by Kryo, as generic objects.
	 */
	@Override
	public TypeSerializer<BaseRow> createSerializer(ExecutionConfig config) {
		// In this stub, rows go through Kryo as generic objects, unlike the engine's
		// BaseRowTypeInfo, which gives its own BaseRowSerializer built from the field types.
		return new KryoSerializer<>(BaseRow.class, config);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("BaseRow(");
		for (int i = 0; i < types.length; i++) {
			sb.append(i > 0 ? ", " : "").append(fieldNames[i]).append(": ").append(types[i]);
		}
		return sb.append(")").toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BaseRowTypeInfo && Arrays.equals(types, ((BaseRowTypeInfo) o).types)
			&& Arrays.equals(fieldNames, ((BaseRowTypeInfo) o).fieldNames);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(types) + Arrays.hashCode(fieldNames);
	}

	@Override
	public boolean canEqual(Object o) {
		return o instanceof BaseRowTypeInfo;
	}
}
