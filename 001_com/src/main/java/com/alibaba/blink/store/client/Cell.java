/*
 * Wraps one protobuf cell value together with a declared column type, for writing key and column
 * values and for reading them back. Typed factories build a subclass that encodes a Java value
 * into a single protobuf field and also keeps the original value; sint32 holds int8, int16, int32
 * and date, sint64 holds int64 and timestamp, bytes holds string, binary and decimal. Each
 * subclass overrides the getter for its type to return the kept value, while the base getters
 * decode from the payload and return null when the field is unset. `createCell` picks a subclass
 * from a column schema when reading. `toShardValue` feeds a value into a `ShardFunction` to choose
 * a shard.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.client.fun.HashShardFunction;
import com.alibaba.blink.store.client.fun.Moduler;
import com.alibaba.blink.store.client.fun.ShardFunction;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.TypeParameter;
import com.alibaba.niagara.client.table.ServiceContractMsg;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

import shaded.store.client.com.google.common.collect.ImmutableList;
import shaded.store.client.com.google.common.collect.Lists;
import shaded.store.client.com.google.protobuf.ByteString;

@InterfaceAudience.Public
public abstract class Cell {
	/**
	 * Encoded payload; a cell built from a null value holds the default instance, where no field
	 * is set, so the base getters return null for it.
	 */
	protected ServiceContractMsg.Cell data;

	/**
	 * Declared column type; null for `ResultCell` and for an `ArrayCell` built from a null array.
	 */
	private ColumnSchema.Type type;

	/**
	 * NORMAL for scalar cells built through the two-argument constructor, ARRAY for `ArrayCell`,
	 * null for `ResultCell`.
	 */
	private ColumnSchema.StructType structType;

	private Cell(ServiceContractMsg.Cell data, ColumnSchema.Type type) {
		this.data = data;
		this.type = type;
		this.structType = ColumnSchema.StructType.NORMAL;
	}

	private Cell(ServiceContractMsg.Cell data, ColumnSchema.Type type, ColumnSchema.StructType structType) {
		this.data = data;
		this.type = type;
		this.structType = structType;
	}

	/**
	 * True for a `HashShardFunction` itself or for a `Moduler` whose embedded function is one;
	 * only one level of wrapping is checked. Subclasses use this to decide whether a null value
	 * may be sharded as the empty string.
	 */
	protected Boolean isHashShardFunction(ShardFunction shardFunction){
		if (shardFunction instanceof HashShardFunction) {
			return true;
		} else if (shardFunction instanceof Moduler) {
			return ((Moduler) shardFunction).getEmbeddedFunction() instanceof HashShardFunction;
		} else {
			return false;
		}
	}

	public static Cell ofBinary(byte[] value) {
		return new BinaryCell(value);
	}

	public static StringCell ofString(String value) {
		return new StringCell(value);
	}

	public static Int8Cell ofInt8(Byte value) {
		return new Int8Cell(value);
	}

	public static Int16Cell ofInt16(Short value) {
		return new Int16Cell(value);
	}

	public static DateCell ofDate(Integer value) {
		return new DateCell(value);
	}

	public static Int32Cell ofInt32(Integer value) {
		return new Int32Cell(value);
	}

	public static Int64Cell ofInt64(Long value) {
		return new Int64Cell(value);
	}

	public static TimestampCell ofTimestamp(Long value) {
		return new TimestampCell(value);
	}

	/**
	 * The timezone is kept only on the cell object; the payload carries just the sint64 value.
	 */
	public static TimestampCell ofTimestamp(Long value, String timezone) {
		return new TimestampCell(value, timezone);
	}

	public static FloatCell ofFloat(Float value) {
		return new FloatCell(value);
	}

	public static DoubleCell ofDouble(Double value) {
		return new DoubleCell(value);
	}

	public static BoolCell ofBoolean(Boolean value) {
		return new BoolCell(value);
	}

	public static ArrayCell ofArray(Array array) {
		return new ArrayCell(array);
	}

    /**
     * Scale must be 0 to 38, otherwise `DecimalToBytes` throws NumberFormatException; the value is
     * truncated to the scale, so 1.239 with scale 2 is stored as 1.23.
     */
    public static DecimalCell ofDecimal(BigDecimal value, int scale) {
        return new DecimalCell(value, scale);
    }

    /**
     * DECIMAL reads scale and precision from the schema's type parameter, which must be a
     * `DecimalTypeParameters`. TIMESTAMP builds a `TimestampCell`. Every other type gets a
     * `ResultCell`, whose `getType` is null and whose `toShardValue` throws.
     */
    public static Cell createCell(ColumnSchema columnSchema, ServiceContractMsg.Cell rawCell) {
        if (columnSchema.getType().equals(ColumnSchema.Type.DECIMAL)) {
            int scale = ((TypeParameter.DecimalTypeParameters) columnSchema.getTypeParameter()).getScale();
            int precision = ((TypeParameter.DecimalTypeParameters) columnSchema.getTypeParameter()).getPrecision();
            return new DecimalCell(rawCell, scale, precision);
        } else if (columnSchema.getType().equals(ColumnSchema.Type.TIMESTAMP)) {
            TypeParameter.TimeTypeParameters typeParameters = ((TypeParameter.TimeTypeParameters) columnSchema.getTypeParameter());
            // Without time type parameters the timestamp cell falls back to the single-argument
            // factory and its "UTC" default.
            // a null cell (no field set) stays null
            Long value = rawCell.hasSint64() ? rawCell.getSint64() : null;
            if (typeParameters != null) {
                return ofTimestamp(value, typeParameters.getTimezone());
            } else {
                return ofTimestamp(value);
            }

        } else {
            return Cell.of(rawCell);
        }
    }

    @InterfaceAudience.Internal
	public static Cell of(ServiceContractMsg.Cell data) {
		return new ResultCell(data);
	}

	/**
	 * Computes a shard value straight from a raw payload. Integer types are narrowed from sint32
	 * first, so the byte or short overload of `apply` is chosen; sint32 300 read as INT8 becomes
	 * (byte) 44. STRING passes the raw UTF-8 bytes to the `byte[]` overload, whereas
	 * `StringCell.toShardValue` passes a String.
	 */
	public static int toShardValue(ColumnSchema.Type type, ServiceContractMsg.Cell cell, ShardFunction function) {
		if (type == ColumnSchema.Type.INT8 && cell.hasSint32()) {
			return function.apply((byte)cell.getSint32());
		}

		if (type == ColumnSchema.Type.INT16 && cell.hasSint32()) {
			return function.apply((short)cell.getSint32());
		}

		if (type == ColumnSchema.Type.INT32 && cell.hasSint32()) {
			return function.apply(cell.getSint32());
		}

		if (type == ColumnSchema.Type.INT64 && cell.hasSint64()) {
			return function.apply(cell.getSint64());
		}

		if (type == ColumnSchema.Type.STRING && cell.hasBytes()) {
			return function.apply(cell.getBytes().toByteArray());
		}

		if (type == ColumnSchema.Type.TIMESTAMP && cell.hasSint64()) {
			return function.apply(cell.getSint64());
		}

		// Reached for types with no branch above, such as BOOL or DECIMAL, and for a payload whose
		// matching field is unset.
		throw new UnsupportedOperationException("toShardValue is not support in " + type + " or the cell is null");
	}

    public ColumnSchema.StructType getStructType() {
        return structType;
    }

    public ColumnSchema.Type getType() {
		return type;
	}

	public ServiceContractMsg.Cell getData() {
		return data;
	}

	/**
	 * Equality and hashCode use only the protobuf payload, so cells of different declared types with
	 * the same encoded field are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Cell))
			return false;
		Cell cell = (Cell) o;
		return Objects.equals(data, cell.data);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(data);
	}

	@Override
	public String toString() {
		return "Cell{" + "data=" + data + '}';
	}

	/**
	 * Base getters decode from the payload and return null when the expected field is unset.
	 * `getBinary` returns a fresh array on each call, because `ByteString.toByteArray` copies.
	 */
	public byte[] getBinary() {
		if (!data.hasBytes()) {
			return null;
		}

		return data.getBytes().toByteArray();
	}

	public String getString() {
		if (!data.hasBytes()) {
			return null;
		}

		return data.getBytes().toStringUtf8();
	}

	/**
	 * The sint32 is narrowed by a cast that drops the high bits, so a stored 200 reads back as
	 * -56.
	 */
	public Byte getInt8() {
		if (!data.hasSint32()) {
			return null;
		}

		return (byte)data.getSint32();
	}

	public Short getInt16() {
		if (!data.hasSint32()) {
			return null;
		}

		return (short)data.getSint32();
	}

	public Integer getInt32() {
		if (!data.hasSint32()) {
			return null;
		}

		return data.getSint32();
	}

	public Long getInt64() {
		if (!data.hasSint64()) {
			return null;
		}

		return data.getSint64();
	}

	/**
	 * Reads the same sint64 field as `getInt64`, so either getter works on a raw timestamp
	 * payload.
	 */
	public Long getTimestamp() {
		if (!data.hasSint64()) {
			return null;
		}

		return data.getSint64();
	}

	public Float getFloat() {
		if (!data.hasFloat()) {
			return null;
		}

		return data.getFloat();
	}

	public Double getDouble() {
		if (!data.hasDouble()) {
			return null;
		}

		return data.getDouble();
	}

	public Boolean getBoolean() {
		if (!data.hasBool()) {
			return null;
		}

		return data.getBool();
	}

	/**
	 * `Lists.transform` returns a lazy view: every element access wraps the element in a new
	 * `ResultCell`, whose type is null.
	 */
	public List<Cell> getArray() {
		if (!data.hasArray()) {
			return null;
		}

		return Lists.transform(data.getArray().getDataList(), Cell::of);
	}

    // Bytes are little-endian two's complement; the array is reversed in place.
    public static BigDecimal BytesToDecimal(byte[] value, int scale) {
        // Example: {0x39, 0x30} reversed is 0x3039, which is 12345; with scale 2 this gives
        // 123.45.
        ArrayUtils.reverse(value);
        BigInteger bigInteger = new BigInteger(value);
        BigDecimal bigDecimal = new BigDecimal(bigInteger);
        bigDecimal = bigDecimal.movePointLeft(scale);
        bigDecimal = bigDecimal.setScale(scale, bigDecimal.ROUND_DOWN);
        return bigDecimal;
    }

    // Encodes the unscaled value as 16 little-endian bytes, sign-extended.
    public static byte[] DecimalToBytes(BigDecimal value, int scale) {
        if (value == null) {
            return null;
        }
        if (scale < 0 || scale > 38) {
            throw new NumberFormatException("scale should be [0, 38]");
        }

        // ROUND_DOWN truncates toward zero, so -1.239 at scale 2 gives unscaled -123.
        BigInteger rescaled = value.setScale(scale, BigDecimal.ROUND_DOWN).unscaledValue();
        // `BigInteger.toByteArray` gives a minimal big-endian two's-complement array.
        byte[] tmp = rescaled.toByteArray();
        byte[] results = new byte[16];

        byte sign;
        int len = tmp.length;

        if (len == 0) {
            return null;
        } else if (len > 16) {
            // More than 16 bytes means the unscaled value does not fit in a signed 128-bit
            // integer.
            throw new NumberFormatException(value + " is Too Large to Store!");
        } else {
            // The bytes are copied in reverse order and the rest is padded with the sign byte.
            // Unscaled 12345 gives {0x39, 0x30, 0, ...}; -123 gives {0x85, 0xFF, ..., 0xFF}.
            sign = tmp[0] < 0 ? (byte) -1 : 0;
            for (int i = 0; i < len; i++) {
                results[i] = tmp[len - i - 1];
            }
            for (int i = len; i < 16; i++) {
                results[i] = sign;
            }
            return results;
        }
    }

    /**
     * Only `DecimalCell` overrides this; on every other cell it throws.
     */
    public BigDecimal getDecimal() {
        throw new UnsupportedOperationException("please find getDecimal from DecimalCell");
    }

    /**
     * Cells that don't override this, namely `ResultCell`, throw here.
     */
    public int estimateDataSize() {
		throw new UnsupportedOperationException("estimateDataSize is not supported");
    }

	@InterfaceAudience.Internal
	public abstract int toShardValue(ShardFunction shardFunction);

	/**
	 * Checks only that the payload field matching the type is set. INT8, INT16 and INT32 share
	 * sint32, and STRING, BINARY and DECIMAL share bytes, so one payload can match several types.
	 * DATE and arrays always give false, as does any payload with the field unset.
	 */
	public static boolean isType(ColumnSchema.Type type, ServiceContractMsg.Cell cell) {
		if (type == ColumnSchema.Type.INT8 && cell.hasSint32()) {
			return true;
		}

		if (type == ColumnSchema.Type.INT16 && cell.hasSint32()) {
			return true;
		}

		if (type == ColumnSchema.Type.INT32 && cell.hasSint32()) {
			return true;
		}

		if (type == ColumnSchema.Type.INT64 && cell.hasSint64()) {
			return true;
		}

		if (type == ColumnSchema.Type.STRING && cell.hasBytes()) {
			return true;
		}

		if (type == ColumnSchema.Type.BOOL && cell.hasBool()) {
			return true;
		}

		if (type == ColumnSchema.Type.FLOAT && cell.hasFloat()) {
			return true;
		}

		if (type == ColumnSchema.Type.DOUBLE && cell.hasDouble()) {
			return true;
		}

		if (type == ColumnSchema.Type.BINARY && cell.hasBytes()) {
			return true;
		}

		if (type == ColumnSchema.Type.TIMESTAMP && cell.hasSint64()) {
			return true;
		}

		if (type == ColumnSchema.Type.DECIMAL && cell.hasBytes()) {
			return true;
		}

		return false;
	}

	/**
	 * The payload gets a copy of the bytes (`ByteString.copyFrom`), while `value` keeps the
	 * caller's array reference, which `getBinary` returns.
	 */
	public static class BinaryCell extends Cell {
		private byte[] value;

		private BinaryCell(byte[] value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setBytes(ByteString.copyFrom(value)).build(),
					ColumnSchema.Type.BINARY);

			this.value = value;
		}

		@Override
		public byte[] getBinary() {
			return value;
		}

		/**
		 * A null value counts as 1 byte; otherwise the array length is used.
		 */
		@Override public int estimateDataSize() {
			if(value == null){
				return 1;
			}else{
				return value.length;
			}
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			throw new UnsupportedOperationException("toShardValue is not supported in BinaryCell");
		}
	}

	public static class StringCell extends Cell {
		private String value;

		private StringCell(String value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setBytes(ByteString.copyFromUtf8(value)).build(),
					ColumnSchema.Type.STRING);

			this.value = value;
		}

		@Override
		public String getString() {
			return value;
		}

		/**
		 * Two bytes are counted per UTF-16 char, so "abc" counts as 6.
		 */
		@Override public int estimateDataSize() {
			if(value == null){
				return 1;
			}else{
				return value.length() * 2;
			}
		}

		/**
		 * A null value is sharded as "" when the function is hash-based, directly or inside a
		 * `Moduler`; any other function gets a NullPointerException. The integer, timestamp, bool
		 * and date cells below follow the same rule.
		 */
		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("StringCell value is null");
				}
			}
			return shardFunction.apply(value);
		}
	}

	public static class Int8Cell extends Cell {
		private Byte value;

		private Int8Cell(Byte value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint32(value.byteValue()).build(),
					ColumnSchema.Type.INT8);

			this.value = value;
		}

		@Override
		public Byte getInt8() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 1;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("Int8Cell value is null");
				}
			}
			// The explicit cast unboxes the Byte so that the byte overload of `apply` is chosen.
			return shardFunction.apply((byte)value);
		}
	}

	public static class Int16Cell extends Cell {
		private Short value;

		private Int16Cell(Short value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint32(value.shortValue()).build(),
					ColumnSchema.Type.INT16);

			this.value = value;
		}

		@Override
		public Short getInt16() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 2;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("Int16Cell value is null");
				}
			}
			return shardFunction.apply((short)value);
		}
	}

	public static class Int32Cell extends Cell {
		private Integer value;

		private Int32Cell(Integer value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint32(value.intValue()).build(),
					ColumnSchema.Type.INT32);

			this.value = value;
		}

		@Override
		public Integer getInt32() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 4;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("Int32Cell value is null");
				}
			}
			return shardFunction.apply(value.intValue());
		}
	}

	public static class Int64Cell extends Cell {
		private Long value;

		private Int64Cell(Long value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint64(value.longValue()).build(),
					ColumnSchema.Type.INT64);

			this.value = value;
		}

		@Override
		public Long getInt64() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 8;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("Int64Cell value is null");
				}
			}
			return shardFunction.apply(value.longValue());
		}
	}

	public static class TimestampCell extends Cell {
		/**
		 * Not part of the payload, so two cells that differ only in timezone compare equal.
		 */
		private String timezone;
		private Long value;

		private TimestampCell(Long value) {
			// Without a timezone argument the cell defaults to "UTC".
			this(value, "UTC");
		}

		private TimestampCell(Long value, String timezone) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint64(value.longValue()).build(),
					ColumnSchema.Type.TIMESTAMP);

			this.value = value;
			this.timezone = timezone;
		}

		@Override
		public Long getTimestamp() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 8;
		}

		public String getTimezone() {
		    return this.timezone;
        }

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("TimestampCell value is null");
				}
			}
			return shardFunction.apply(value.longValue());
		}
	}

	public static class FloatCell extends Cell {
		private Float value;

		private FloatCell(Float value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setFloat(value.floatValue()).build(),
					ColumnSchema.Type.FLOAT);

			this.value = value;
		}

		@Override
		public Float getFloat() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 4;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			throw new UnsupportedOperationException("toShardValue is not supported in FloatCell");
		}
	}

	public static class DoubleCell extends Cell {
		private Double value;

		private DoubleCell(Double value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setDouble(value.doubleValue()).build(),
					ColumnSchema.Type.DOUBLE);

			this.value = value;
		}

		@Override
		public Double getDouble() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 8;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			throw new UnsupportedOperationException("toShardValue is not supported in DoubleCell");
		}
	}

	public static class BoolCell extends Cell {
		private Boolean value;

		private BoolCell(Boolean value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setBool(value.booleanValue()).build(),
					ColumnSchema.Type.BOOL);

			this.value = value;
		}

		@Override
		public Boolean getBoolean() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 1;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("BoolCell value is null");
				}
			}
			return shardFunction.apply(value.booleanValue());
		}
	}

	/**
	 * Stored in sint32 like INT32; it overrides `getInt32` to hand back the kept value.
	 */
	public static class DateCell extends Cell {
		private Integer value;

		private DateCell(Integer value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setSint32(value.intValue()).build(),
					ColumnSchema.Type.DATE);

			this.value = value;
		}

		@Override
		public Integer getInt32() {
			return value;
		}

		@Override public int estimateDataSize() {
			return 4;
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			if(null == value) {
				if(isHashShardFunction(shardFunction)) {
					return shardFunction.apply("");
				} else {
					throw new NullPointerException("Int32Cell value is null");
				}
			}
			return shardFunction.apply(value.intValue());
		}
	}

    public static class DecimalCell extends Cell {
        private BigDecimal value;
        private int scale;
        private int precision;

        private DecimalCell(BigDecimal value, int scale) {
            // A null value makes the encoder return null, which selects the default-instance
            // payload; a scale outside 0 to 38 throws here, before any field is set.
            super(
                    DecimalToBytes(value, scale) == null
                            ? ServiceContractMsg.Cell.getDefaultInstance()
                            : ServiceContractMsg.Cell.newBuilder().setBytes(ByteString.copyFrom(DecimalToBytes(value, scale))).build(),
                    ColumnSchema.Type.DECIMAL);
            this.value = value;
            this.scale = scale;
            // Like DecimalCell(data, scale), precision defaults to 38.
            this.precision = 38;
            // The kept value is truncated to the scale so it matches the encoded bytes; 1.239 at
            // scale 2 becomes 1.23.
            if (this.value != null) {
                this.value = this.value.setScale(this.scale, BigDecimal.ROUND_DOWN);
            }
        }

        /**
         * Decodes the stored bytes with the given scale; precision is only recorded. `toByteArray`
         * hands `BytesToDecimal` a copy, so its in-place reversal leaves the payload unchanged.
         */
        public DecimalCell(ServiceContractMsg.Cell data, int scale, int precision) {
            super(data, ColumnSchema.Type.DECIMAL);
            if (!data.hasBytes()) {
                value = null;
            } else {
                value = BytesToDecimal(data.getBytes().toByteArray(), scale);
            }
            this.scale = scale;
            this.precision = precision;
        }

        public DecimalCell(ServiceContractMsg.Cell data, int scale) {
            this(data, scale, 38);
        }

        @Override
        public BigDecimal getDecimal() {
            if (value == null) {
                return null;
            }
            return value.setScale(this.scale, this.value.ROUND_DOWN);
        }

        public int getScale() {
            return scale;
        }

        public int getPrecision() {
            return precision;
        }

        /**
         * 16 matches the fixed width written by `DecimalToBytes`; a null value counts as 1.
         */
        @Override public int estimateDataSize() {
            if(value == null){
                return 1;
            }else{
                return 16;
            }
        }

        @Override
        public int toShardValue(ShardFunction shardFunction) {
            throw new  UnsupportedOperationException("toShardValue is not supported in DecimalCell");
        }
    }

	public static class ArrayCell extends Cell {
		private Array<Cell> value;

		/**
		 * The column type comes from `value.getType()` and the struct type is ARRAY; a null array
		 * leaves the type null.
		 */
		private ArrayCell(Array value) {
			super(
					value == null
							? ServiceContractMsg.Cell.getDefaultInstance()
							: ServiceContractMsg.Cell.newBuilder().setArray(value.getCellArray()).build(),
					value == null ? null : value.getType(),
					ColumnSchema.StructType.ARRAY);

			this.value = value;
		}

		@Override
		public List<Cell> getArray() {
			// A null array yields an empty list, whereas the base `getArray` returns null when the
			// field is unset.
			if (value == null) {
				return ImmutableList.of();
			} else {
				return value.getCells();
			}
		}

		/**
		 * Sums the estimates of the elements; a null array counts 0, unlike the scalar cells,
		 * which count 1.
		 */
		@Override public int estimateDataSize() {
			if(value == null){
				return 0;
			}else{
				int arrayDataSize = 0;
				for(Cell cell : value.getCells()){
					arrayDataSize += cell.estimateDataSize();
				}
				return arrayDataSize;
			}
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			throw new UnsupportedOperationException("toShardValue is not supported in ArrayCell");
		}
	}

	/**
	 * Wraps a raw payload from `Cell.of` with no declared type or struct type; only the base
	 * getters work, and `getDecimal`, `estimateDataSize` and `toShardValue` throw.
	 */
	private static class ResultCell extends Cell {
		private ResultCell(ServiceContractMsg.Cell data) {
			super(data, null, null);
		}

		@Override
		public int toShardValue(ShardFunction shardFunction) {
			throw new UnsupportedOperationException("toShardValue is not supported in ResultCell");
		}
	}
}
