/*
 * Validates the schema once and then creates HDFS sink builders that carry that schema and an
 * output path. A column type the sink cannot write therefore fails when this constructor is
 * created, not when the sink runs.
 */
package com.alibaba.blink.streaming.connectors.api.hdfs;

import com.alibaba.blink.streaming.connectors.api.Schema;

import org.apache.flink.api.common.typeinfo.TypeInformation;
import org.apache.flink.api.common.typeinfo.Types;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.TypeConverters;

/**
 * A constructor class for constructing a HDFS builder.
 */
public class HDFSSinkConstructor {

	private Schema schema;

	public HDFSSinkConstructor(Schema schema) {
		check(schema);
		this.schema = schema;
	}

	public HDFSSinkBuilder construct(String outputPath) {
		HDFSSinkBuilder builder = new HDFSSinkBuilder();
		builder.withSchema(schema);
		builder.setProperty("outputPath", outputPath);
		return builder;
	}

	// Only primitive numeric, boolean and string fields can be written.
	private void check(Schema schema) {
		for (DataType dt : schema.getFieldTypes()) {
			// Each DataType is turned into its external TypeInformation so it can be compared with
			// the Types constants. A timestamp field, for example, matches none of them, so the
			// check throws on the first such field. A schema with no fields passes.
			TypeInformation ti = TypeConverters.createExternalTypeInfoFromDataType(dt);
			boolean isSupportType = ti.equals(Types.BOOLEAN) ||
					ti.equals(Types.BYTE) ||
					ti.equals(Types.SHORT) ||
					ti.equals(Types.INT) ||
					ti.equals(Types.LONG) ||
					ti.equals(Types.FLOAT) ||
					ti.equals(Types.DOUBLE) ||
					ti.equals(Types.STRING);
			if (!isSupportType) {
				throw new RuntimeException("unsupported type: " + ti);
			}
		}
	}
}
