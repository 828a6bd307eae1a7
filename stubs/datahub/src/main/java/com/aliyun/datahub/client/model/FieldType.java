/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.model.FieldType: the type of a tuple
 * field, with the Java class its values have.
 */
package com.aliyun.datahub.client.model;

import java.math.BigDecimal;

/**
 * The type of a tuple field. TIMESTAMP values are microseconds since the epoch.
 */
public enum FieldType {
	/**
	 * The SDK has more types, BOOLEAN among them; this stub has only these five.
	 */
	BIGINT(Long.class),
	DOUBLE(Double.class),
	TIMESTAMP(Long.class),
	STRING(String.class),
	DECIMAL(BigDecimal.class);

	final Class<?> valueClass;

	FieldType(Class<?> valueClass) {
		this.valueClass = valueClass;
	}
}
