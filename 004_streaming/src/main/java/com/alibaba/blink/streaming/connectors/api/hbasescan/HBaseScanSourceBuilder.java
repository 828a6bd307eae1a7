/*
 * Describes an HBase scan table source through a fluent builder. HBaseScanSourceConstructor sets
 * the schema and connection properties, callers may attach a source collector, and build() wraps
 * the builder in a ConnectorSource. The returned source has no fields of its own and hands back
 * this builder through getSourceBuilder, so the type string and properties are read from the
 * builder.
 */
package com.alibaba.blink.streaming.connectors.api.hbasescan;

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
 * A builder class for {@link TableSource}. Users should not directly create this builder, but obtain it
 * from {@link HBaseScanSourceConstructor}.
 */
public class HBaseScanSourceBuilder extends SourceBuilderBase {

	HBaseScanSourceBuilder withSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	HBaseScanSourceBuilder setProperty(String key, Object v) {
		properties.put(key, v);
		return this;
	}

	public HBaseScanSourceBuilder optionalSourceCollector(SourceCollector sc) {
		this.sourceCollector = sc;
		return this;
	}

	@Override
	public String getType() {
		return "hbasescan";
	}

	@Override
	public TableSource build() {
		return new ConnectorSource<Row>() {
			@Override
			public SourceBuilder getSourceBuilder() {
				return HBaseScanSourceBuilder.this;
			}

			@Override
			public DataType getReturnType() {
				// The schema is read from the builder on every call, so a withSchema call made
				// after build() changes the row type this source reports.
				return DataTypes.createRowTypeV2(HBaseScanSourceBuilder.this.schema.getFieldTypes(), HBaseScanSourceBuilder.this.schema.getFieldNames());
			}

			@Override
			public String explainSource() {
				return "HBASE_SCAN_SOURCE";
			}

			@Override
			public TableStats getTableStats() {
				return null;
			}
		};
	}
}
