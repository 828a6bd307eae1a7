/*
 * Describes an HDFS table source through a fluent builder. Its optional methods store the minimum
 * split size, a continuous-stream flag and a line delimiter as named properties, and it can also
 * hold a source collector. build() returns a ConnectorSource with no fields of its own:
 * getSourceBuilder returns this builder, and the row type is derived from the builder's schema.
 */
package com.alibaba.blink.streaming.connectors.api.hdfs;

import com.alibaba.blink.streaming.connectors.api.Schema;
import com.alibaba.blink.streaming.connectors.api.SourceBuilderBase;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollector;

import org.apache.flink.table.plan.stats.TableStats;
import org.apache.flink.table.sources.TableSource;
import org.apache.flink.table.sqlgen.ConnectorSource;
import org.apache.flink.table.sqlgen.SourceBuilder;
import org.apache.flink.table.types.DataType;
import org.apache.flink.table.types.DataTypes;
import org.apache.flink.types.Row;

/**
 * A builder class for {@link TableSource}.
 */
public class HDFSSourceBuilder extends SourceBuilderBase {

	/**
	 * A schema must be set before getReturnType is called on a built source, because that method
	 * reads the schema's field types and names.
	 */
	HDFSSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	HDFSSourceBuilder setProperty(String key, Object v) {
		properties.put(key, v);
		return this;
	}

	public HDFSSourceBuilder optionalSourceCollector(SourceCollector sc) {
		this.sourceCollector = sc;
		return this;
	}

	/**
	 * The value is stored boxed as a Long under the key fileSplitMinSize, and no range check is
	 * made here.
	 */
	public HDFSSourceBuilder optionalFileSplitMinSize(long v) {
		return setProperty("fileSplitMinSize", v);
	}

	public HDFSSourceBuilder optionalIsContinuousStream(boolean isContinuousStream) {
		return setProperty("isContinuousStream", isContinuousStream);
	}

	public HDFSSourceBuilder optionalLineDelimiter(String lineDelimiter) {
		return setProperty("lineDelimiter", lineDelimiter);
	}

	@Override
	public String getType() {
		return "hdfs";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return HDFSSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				// The schema is read at call time, so this reflects the builder's current schema
				// rather than the one present when build() ran.
				return DataTypes.createRowTypeV2(HDFSSourceBuilder.this.schema.getFieldTypes(), HDFSSourceBuilder.this.schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "HDFS_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}
		};
	}
}
