/*
 * Defines the protocol buffer message TableGroupOptions, eight optional unsigned integer settings
 * with nonzero defaults, together with its builder and the file descriptor that reflection relies
 * on. Parsing enters through PARSER, whose parsePartialFrom runs the stream constructor; that
 * constructor reads tags until end of input and sets one presence bit for each field it sees.
 * Builders collect values and presence bits, and buildPartial copies both into a new message that
 * exposes no setters. Serialization, size, equality and hashing all consult the presence bits, so
 * a field that was never set is neither written nor compared. The outer class's static block must
 * run before any descriptor or reflective access can work.
 */
package com.alibaba.niagara.common;

import java.io.IOException;
import java.io.InputStream;

import shaded.store.client.com.google.protobuf.AbstractParser;
import shaded.store.client.com.google.protobuf.ByteString;
import shaded.store.client.com.google.protobuf.CodedInputStream;
import shaded.store.client.com.google.protobuf.CodedOutputStream;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.ExtensionRegistry;
import shaded.store.client.com.google.protobuf.ExtensionRegistryLite;
import shaded.store.client.com.google.protobuf.GeneratedMessageV3;
import shaded.store.client.com.google.protobuf.Internal;
import shaded.store.client.com.google.protobuf.InvalidProtocolBufferException;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.MessageOrBuilder;
import shaded.store.client.com.google.protobuf.Parser;
import shaded.store.client.com.google.protobuf.UnknownFieldSet;

/**
 * Holds only static members: the file descriptor, the message descriptor with its accessor table,
 * and the nested message types.
 */
public final class NiagaraTgOptions {
  /**
   * Private so the holder cannot be instantiated.
   */
  private NiagaraTgOptions() {}
  /**
   * The body is empty because no extensions are defined here, so nothing is added to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * The cast routes the call to the lite overload; without it, overload resolution would pick this
   * same method and recurse forever.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read-side view shared by the message and its builder, so callers can read either one through a
   * single type. Each hasX reports whether the field was explicitly set; each getX returns the
   * stored value, which is the field's default when it is unset.
   */
  public interface TableGroupOptionsOrBuilder extends
      MessageOrBuilder {
    boolean hasCleanWalTimerPeriodMs();
    int getCleanWalTimerPeriodMs();
    boolean hasWritingMemoryStartFlush();
    long getWritingMemoryStartFlush();
    boolean hasTotalMemorySlowdown();
    long getTotalMemorySlowdown();
    boolean hasTotalMemoryLimit();
    long getTotalMemoryLimit();
    boolean hasWriteSlowdownMinMs();
    int getWriteSlowdownMinMs();
    boolean hasWriteSlowdownMaxMs();
    int getWriteSlowdownMaxMs();
    boolean hasFlushMaxIntervalMs();
    int getFlushMaxIntervalMs();
    boolean hasMaxSizePerWalFile();
    long getMaxSizePerWalFile();
  }
  /**
   * Message of eight optional settings. Values live in plain fields, and bitField0_ holds one
   * presence bit per field, running from 0x01 for field 1 to 0x80 for field 8.
   */
  public static final class TableGroupOptions extends
      GeneratedMessageV3 implements
      TableGroupOptionsOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Used by buildPartial, which then assigns every field and the presence bits directly.
     */
    private TableGroupOptions(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
    }
    /**
     * Sets every field to its declared default, so an empty input or DEFAULT_INSTANCE reads back
     * these values with all presence bits clear. The byte-sized defaults are powers of two:
     * 536870912 is 2^29, 1073741824 is 2^30, 2147483648 is 2^31 and 67108864 is 2^26.
     */
    private TableGroupOptions() {
      cleanWalTimerPeriodMs_ = 600000;
      writingMemoryStartFlush_ = 536870912L;
      totalMemorySlowdown_ = 1073741824L;
      totalMemoryLimit_ = 2147483648L;
      writeSlowdownMinMs_ = 10;
      writeSlowdownMaxMs_ = 10000;
      flushMaxIntervalMs_ = 600000;
      maxSizePerWalFile_ = 67108864L;
    }

    @Override
    public final UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses a message directly from a stream, one tag at a time. Each tag packs the field number
     * and wire type as (field << 3) | type; all eight fields are varints (type 0), so field 1
     * arrives as tag 8 and field 8 as tag 64. A field that appears twice in the input keeps its
     * last value.
     */
    private TableGroupOptions(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs the default constructor first, so fields absent from the input keep their declared
      // defaults rather than Java's zero.
      this();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              continue;
            // Any tag not listed is kept in unknownFields, including a known field number with an
            // unexpected wire type, such as tag 10 for field 1. parseUnknownField returns false on
            // an end-group tag, which also stops the loop. Java matches switch labels regardless
            // of their order, so placing default first changes nothing.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              continue;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              // readUInt32 returns the unsigned value in a signed int, so inputs of 2^31 or more
              // read back as negative; the same holds for the other int fields.
              cleanWalTimerPeriodMs_ = input.readUInt32();
              continue;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              // readUInt64 likewise stores values of 2^63 or more as negative longs.
              writingMemoryStartFlush_ = input.readUInt64();
              continue;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              totalMemorySlowdown_ = input.readUInt64();
              continue;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              totalMemoryLimit_ = input.readUInt64();
              continue;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              writeSlowdownMinMs_ = input.readUInt32();
              continue;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              writeSlowdownMaxMs_ = input.readUInt32();
              continue;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              flushMaxIntervalMs_ = input.readUInt32();
              continue;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              maxSizePerWalFile_ = input.readUInt64();
              continue;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching this partial message lets callers recover whatever fields were read before the
        // failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Plain I/O errors are wrapped so that the parser only ever throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partially parsed message has its unknown
        // fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor set by the outer class's static block; referencing it here triggers
     * that initialization if it has not yet run.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
      return NiagaraTgOptions.internal_static_niagara_TableGroupOptions_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the reflective accessors on first use, for both the
      // message and the builder class.
      return NiagaraTgOptions.internal_static_niagara_TableGroupOptions_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TableGroupOptions.class, Builder.class);
    }

    /**
     * Presence bits, one per field. A bit is set only by parsing that field or by buildPartial
     * copying it from a builder that had it set.
     */
    private int bitField0_;
    public static final int CLEAN_WAL_TIMER_PERIOD_MS_FIELD_NUMBER = 1;
    private int cleanWalTimerPeriodMs_;
    /**
     * Each hasX in this class tests its own bit of bitField0_. The getters do not check the bit,
     * so getCleanWalTimerPeriodMs returns the default 600000 while the bit is clear.
     */
    @Override
    public boolean hasCleanWalTimerPeriodMs() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    @Override
    public int getCleanWalTimerPeriodMs() {
      return cleanWalTimerPeriodMs_;
    }

    public static final int WRITING_MEMORY_START_FLUSH_FIELD_NUMBER = 2;
    private long writingMemoryStartFlush_;
    @Override
    public boolean hasWritingMemoryStartFlush() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    @Override
    public long getWritingMemoryStartFlush() {
      return writingMemoryStartFlush_;
    }

    public static final int TOTAL_MEMORY_SLOWDOWN_FIELD_NUMBER = 3;
    private long totalMemorySlowdown_;
    @Override
    public boolean hasTotalMemorySlowdown() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    @Override
    public long getTotalMemorySlowdown() {
      return totalMemorySlowdown_;
    }

    public static final int TOTAL_MEMORY_LIMIT_FIELD_NUMBER = 4;
    private long totalMemoryLimit_;
    @Override
    public boolean hasTotalMemoryLimit() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    @Override
    public long getTotalMemoryLimit() {
      return totalMemoryLimit_;
    }

    public static final int WRITE_SLOWDOWN_MIN_MS_FIELD_NUMBER = 5;
    private int writeSlowdownMinMs_;
    @Override
    public boolean hasWriteSlowdownMinMs() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    @Override
    public int getWriteSlowdownMinMs() {
      return writeSlowdownMinMs_;
    }

    public static final int WRITE_SLOWDOWN_MAX_MS_FIELD_NUMBER = 6;
    private int writeSlowdownMaxMs_;
    @Override
    public boolean hasWriteSlowdownMaxMs() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    @Override
    public int getWriteSlowdownMaxMs() {
      return writeSlowdownMaxMs_;
    }

    public static final int FLUSH_MAX_INTERVAL_MS_FIELD_NUMBER = 7;
    private int flushMaxIntervalMs_;
    @Override
    public boolean hasFlushMaxIntervalMs() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    @Override
    public int getFlushMaxIntervalMs() {
      return flushMaxIntervalMs_;
    }

    public static final int MAX_SIZE_PER_WAL_FILE_FIELD_NUMBER = 8;
    private long maxSizePerWalFile_;
    @Override
    public boolean hasMaxSizePerWalFile() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    @Override
    public long getMaxSizePerWalFile() {
      return maxSizePerWalFile_;
    }

    /**
     * Memo of the initialization check: -1 means unknown, 1 means initialized, 0 means not.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      // With no required fields the check can only pass, so the first call stores 1 and every
      // later call returns from the memo.
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order, followed by any unknown
     * fields kept from parsing. A field explicitly set to its default is still written, while an
     * unset one is omitted.
     */
    @Override
    public void writeTo(CodedOutputStream output)
        throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, cleanWalTimerPeriodMs_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt64(2, writingMemoryStartFlush_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(3, totalMemorySlowdown_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(4, totalMemoryLimit_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(5, writeSlowdownMinMs_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(6, writeSlowdownMaxMs_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, flushMaxIntervalMs_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt64(8, maxSizePerWalFile_);
      }
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // Computes the same sum of fields that writeTo emits and caches it in memoizedSize, where -1
      // means not yet computed. Each term covers tag plus varint value; for example, field 1 set
      // to 600000 takes one tag byte plus three value bytes, because 600000 lies between 2^14 and
      // 2^21.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
            .computeUInt32Size(1, cleanWalTimerPeriodMs_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
            .computeUInt64Size(2, writingMemoryStartFlush_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
            .computeUInt64Size(3, totalMemorySlowdown_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
            .computeUInt64Size(4, totalMemoryLimit_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
            .computeUInt32Size(5, writeSlowdownMinMs_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
            .computeUInt32Size(6, writeSlowdownMaxMs_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
            .computeUInt32Size(7, flushMaxIntervalMs_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
            .computeUInt64Size(8, maxSizePerWalFile_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSize = size;
      return size;
    }

    /**
     * Two messages are equal only if every field has the same presence and, where present, the
     * same value, and their unknown fields also match. An unset field and a field explicitly set
     * to its default therefore compare as different.
     */
    @Override
    public boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      }
      if (!(obj instanceof TableGroupOptions)) {
        // Any other kind of object is handed to the superclass comparison.
        return super.equals(obj);
      }
      TableGroupOptions other = (TableGroupOptions) obj;

      boolean result = true;
      result = result && (hasCleanWalTimerPeriodMs() == other.hasCleanWalTimerPeriodMs());
      if (hasCleanWalTimerPeriodMs()) {
        result = result && (getCleanWalTimerPeriodMs()
            == other.getCleanWalTimerPeriodMs());
      }
      result = result && (hasWritingMemoryStartFlush() == other.hasWritingMemoryStartFlush());
      if (hasWritingMemoryStartFlush()) {
        result = result && (getWritingMemoryStartFlush()
            == other.getWritingMemoryStartFlush());
      }
      result = result && (hasTotalMemorySlowdown() == other.hasTotalMemorySlowdown());
      if (hasTotalMemorySlowdown()) {
        result = result && (getTotalMemorySlowdown()
            == other.getTotalMemorySlowdown());
      }
      result = result && (hasTotalMemoryLimit() == other.hasTotalMemoryLimit());
      if (hasTotalMemoryLimit()) {
        result = result && (getTotalMemoryLimit()
            == other.getTotalMemoryLimit());
      }
      result = result && (hasWriteSlowdownMinMs() == other.hasWriteSlowdownMinMs());
      if (hasWriteSlowdownMinMs()) {
        result = result && (getWriteSlowdownMinMs()
            == other.getWriteSlowdownMinMs());
      }
      result = result && (hasWriteSlowdownMaxMs() == other.hasWriteSlowdownMaxMs());
      if (hasWriteSlowdownMaxMs()) {
        result = result && (getWriteSlowdownMaxMs()
            == other.getWriteSlowdownMaxMs());
      }
      result = result && (hasFlushMaxIntervalMs() == other.hasFlushMaxIntervalMs());
      if (hasFlushMaxIntervalMs()) {
        result = result && (getFlushMaxIntervalMs()
            == other.getFlushMaxIntervalMs());
      }
      result = result && (hasMaxSizePerWalFile() == other.hasMaxSizePerWalFile());
      if (hasMaxSizePerWalFile()) {
        result = result && (getMaxSizePerWalFile()
            == other.getMaxSizePerWalFile());
      }
      result = result && unknownFields.equals(other.unknownFields);
      return result;
    }

    @Override
    public int hashCode() {
      // Mixes in the descriptor, then the number and value of each present field, then the unknown
      // fields, using fixed multipliers so that field order affects the result. The hash is cached
      // in memoizedHashCode, where 0 means not cached, so a hash that happens to equal 0 is
      // recomputed on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      int hash = 41;
      hash = (19 * hash) + getDescriptorForType().hashCode();
      if (hasCleanWalTimerPeriodMs()) {
        hash = (37 * hash) + CLEAN_WAL_TIMER_PERIOD_MS_FIELD_NUMBER;
        hash = (53 * hash) + getCleanWalTimerPeriodMs();
      }
      if (hasWritingMemoryStartFlush()) {
        hash = (37 * hash) + WRITING_MEMORY_START_FLUSH_FIELD_NUMBER;
        // Internal.hashLong folds the 64-bit value into an int.
        hash = (53 * hash) + Internal.hashLong(
            getWritingMemoryStartFlush());
      }
      if (hasTotalMemorySlowdown()) {
        hash = (37 * hash) + TOTAL_MEMORY_SLOWDOWN_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
            getTotalMemorySlowdown());
      }
      if (hasTotalMemoryLimit()) {
        hash = (37 * hash) + TOTAL_MEMORY_LIMIT_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
            getTotalMemoryLimit());
      }
      if (hasWriteSlowdownMinMs()) {
        hash = (37 * hash) + WRITE_SLOWDOWN_MIN_MS_FIELD_NUMBER;
        hash = (53 * hash) + getWriteSlowdownMinMs();
      }
      if (hasWriteSlowdownMaxMs()) {
        hash = (37 * hash) + WRITE_SLOWDOWN_MAX_MS_FIELD_NUMBER;
        hash = (53 * hash) + getWriteSlowdownMaxMs();
      }
      if (hasFlushMaxIntervalMs()) {
        hash = (37 * hash) + FLUSH_MAX_INTERVAL_MS_FIELD_NUMBER;
        hash = (53 * hash) + getFlushMaxIntervalMs();
      }
      if (hasMaxSizePerWalFile()) {
        hash = (37 * hash) + MAX_SIZE_PER_WAL_FILE_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
            getMaxSizePerWalFile());
      }
      hash = (29 * hash) + unknownFields.hashCode();
      memoizedHashCode = hash;
      return hash;
    }

    public static TableGroupOptions parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      // Every parseFrom variant delegates to PARSER, which builds the message through the stream
      // constructor.
      return PARSER.parseFrom(data);
    }
    public static TableGroupOptions parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TableGroupOptions parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static TableGroupOptions parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static TableGroupOptions parseFrom(InputStream input)
        throws IOException {
      // The InputStream variants use parseWithIOException, so I/O failures surface as IOException
      // rather than as a wrapped parse error.
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static TableGroupOptions parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static TableGroupOptions parseDelimitedFrom(InputStream input)
        throws IOException {
      // Reads a varint length prefix first and then exactly that many bytes, so several messages
      // can share one stream.
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static TableGroupOptions parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static TableGroupOptions parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static TableGroupOptions parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starts from DEFAULT_INSTANCE, whose toBuilder yields an empty builder holding all defaults
      // and no presence bits.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(TableGroupOptions prototype) {
      // Copies in only the fields set in prototype, via mergeFrom.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // DEFAULT_INSTANCE skips the merge because it has nothing set; any other message is copied
      // field by field into a new builder.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // Used when this message is nested inside a parent builder; the base builder reports changes
      // to that parent through onChanged.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart with its own values and presence bits. Setters set the bit, clearers
     * reset both the bit and the default, and build or buildPartial snapshot the current state
     * into a new message.
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        TableGroupOptionsOrBuilder {
      public static final Descriptors.Descriptor
      getDescriptor() {
        return NiagaraTgOptions.internal_static_niagara_TableGroupOptions_descriptor;
      }

      @Override
      protected FieldAccessorTable
      internalGetFieldAccessorTable() {
        return NiagaraTgOptions.internal_static_niagara_TableGroupOptions_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                TableGroupOptions.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        // The flag check has an empty body because every field is a scalar, leaving no nested
        // field builders to create.
        if (TableGroupOptions.alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Restores every field to the same defaults as the message constructor and clears each
        // presence bit, so the builder then matches DEFAULT_INSTANCE.
        super.clear();
        cleanWalTimerPeriodMs_ = 600000;
        bitField0_ = (bitField0_ & ~0x00000001);
        writingMemoryStartFlush_ = 536870912L;
        bitField0_ = (bitField0_ & ~0x00000002);
        totalMemorySlowdown_ = 1073741824L;
        bitField0_ = (bitField0_ & ~0x00000004);
        totalMemoryLimit_ = 2147483648L;
        bitField0_ = (bitField0_ & ~0x00000008);
        writeSlowdownMinMs_ = 10;
        bitField0_ = (bitField0_ & ~0x00000010);
        writeSlowdownMaxMs_ = 10000;
        bitField0_ = (bitField0_ & ~0x00000020);
        flushMaxIntervalMs_ = 600000;
        bitField0_ = (bitField0_ & ~0x00000040);
        maxSizePerWalFile_ = 67108864L;
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }

      @Override
      public Descriptors.Descriptor
      getDescriptorForType() {
        return NiagaraTgOptions.internal_static_niagara_TableGroupOptions_descriptor;
      }

      @Override
      public TableGroupOptions getDefaultInstanceForType() {
        return TableGroupOptions.getDefaultInstance();
      }

      @Override
      public TableGroupOptions build() {
        // Differs from buildPartial only by the isInitialized check, which always passes here
        // because there are no required fields.
        TableGroupOptions result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public TableGroupOptions buildPartial() {
        // Copies every value, set or not, but transfers only the presence bits that are set, so
        // unset fields carry their defaults and stay off the wire. All fields are primitives, so
        // later setters on this builder do not change the returned message.
        TableGroupOptions result = new TableGroupOptions(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.cleanWalTimerPeriodMs_ = cleanWalTimerPeriodMs_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.writingMemoryStartFlush_ = writingMemoryStartFlush_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.totalMemorySlowdown_ = totalMemorySlowdown_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.totalMemoryLimit_ = totalMemoryLimit_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.writeSlowdownMinMs_ = writeSlowdownMinMs_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.writeSlowdownMaxMs_ = writeSlowdownMaxMs_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.flushMaxIntervalMs_ = flushMaxIntervalMs_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.maxSizePerWalFile_ = maxSizePerWalFile_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        return super.clone();
      }
      @Override
      public Builder setField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(Message other) {
        // Uses the typed merge for this message type and falls back to the base builder's
        // reflective merge for any other message.
        if (other instanceof TableGroupOptions) {
          return mergeFrom((TableGroupOptions)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Overwrites only the fields set in other and leaves the rest of this builder alone; for
       * example, merging a message that set only field 5 to 20 changes writeSlowdownMinMs_ to 20
       * and marks it present. Unknown fields are merged, not replaced.
       */
      public Builder mergeFrom(TableGroupOptions other) {
        // The default instance has no fields set, so merging it is skipped, including the
        // onChanged notice.
        if (other == TableGroupOptions.getDefaultInstance()) return this;
        if (other.hasCleanWalTimerPeriodMs()) {
          setCleanWalTimerPeriodMs(other.getCleanWalTimerPeriodMs());
        }
        if (other.hasWritingMemoryStartFlush()) {
          setWritingMemoryStartFlush(other.getWritingMemoryStartFlush());
        }
        if (other.hasTotalMemorySlowdown()) {
          setTotalMemorySlowdown(other.getTotalMemorySlowdown());
        }
        if (other.hasTotalMemoryLimit()) {
          setTotalMemoryLimit(other.getTotalMemoryLimit());
        }
        if (other.hasWriteSlowdownMinMs()) {
          setWriteSlowdownMinMs(other.getWriteSlowdownMinMs());
        }
        if (other.hasWriteSlowdownMaxMs()) {
          setWriteSlowdownMaxMs(other.getWriteSlowdownMaxMs());
        }
        if (other.hasFlushMaxIntervalMs()) {
          setFlushMaxIntervalMs(other.getFlushMaxIntervalMs());
        }
        if (other.hasMaxSizePerWalFile()) {
          setMaxSizePerWalFile(other.getMaxSizePerWalFile());
        }
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // Always true, matching the message, because there are no required fields.
        return true;
      }

      @Override
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        // Parses the whole stream into a separate message and then merges it, so this builder
        // receives all parsed fields or, on failure, only those read before the error.
        TableGroupOptions parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          // The unfinished message is merged in the finally block before the unwrapped exception
          // propagates to the caller.
          parsedMessage = (TableGroupOptions) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder's own presence bits, using the same bit layout as the message.
       */
      private int bitField0_;

      /**
       * Builder fields start at the same defaults as the message, so getters return defaults
       * before any setter runs.
       */
      private int cleanWalTimerPeriodMs_ = 600000;
      @Override
      public boolean hasCleanWalTimerPeriodMs() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      @Override
      public int getCleanWalTimerPeriodMs() {
        return cleanWalTimerPeriodMs_;
      }
      /**
       * Each setter in this builder sets the field's presence bit even when the value equals the
       * default, so the field will then be serialized and compared.
       */
      public Builder setCleanWalTimerPeriodMs(int value) {
        bitField0_ |= 0x00000001;
        cleanWalTimerPeriodMs_ = value;
        onChanged();
        return this;
      }
      /**
       * Each clearer resets the bit and restores the default, making the field absent again.
       */
      public Builder clearCleanWalTimerPeriodMs() {
        bitField0_ = (bitField0_ & ~0x00000001);
        cleanWalTimerPeriodMs_ = 600000;
        onChanged();
        return this;
      }

      private long writingMemoryStartFlush_ = 536870912L;
      @Override
      public boolean hasWritingMemoryStartFlush() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      @Override
      public long getWritingMemoryStartFlush() {
        return writingMemoryStartFlush_;
      }
      public Builder setWritingMemoryStartFlush(long value) {
        bitField0_ |= 0x00000002;
        writingMemoryStartFlush_ = value;
        onChanged();
        return this;
      }
      public Builder clearWritingMemoryStartFlush() {
        bitField0_ = (bitField0_ & ~0x00000002);
        writingMemoryStartFlush_ = 536870912L;
        onChanged();
        return this;
      }

      private long totalMemorySlowdown_ = 1073741824L;
      @Override
      public boolean hasTotalMemorySlowdown() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      @Override
      public long getTotalMemorySlowdown() {
        return totalMemorySlowdown_;
      }
      public Builder setTotalMemorySlowdown(long value) {
        bitField0_ |= 0x00000004;
        totalMemorySlowdown_ = value;
        onChanged();
        return this;
      }
      public Builder clearTotalMemorySlowdown() {
        bitField0_ = (bitField0_ & ~0x00000004);
        totalMemorySlowdown_ = 1073741824L;
        onChanged();
        return this;
      }

      private long totalMemoryLimit_ = 2147483648L;
      @Override
      public boolean hasTotalMemoryLimit() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      @Override
      public long getTotalMemoryLimit() {
        return totalMemoryLimit_;
      }
      public Builder setTotalMemoryLimit(long value) {
        bitField0_ |= 0x00000008;
        totalMemoryLimit_ = value;
        onChanged();
        return this;
      }
      public Builder clearTotalMemoryLimit() {
        bitField0_ = (bitField0_ & ~0x00000008);
        totalMemoryLimit_ = 2147483648L;
        onChanged();
        return this;
      }

      private int writeSlowdownMinMs_ = 10;
      @Override
      public boolean hasWriteSlowdownMinMs() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      @Override
      public int getWriteSlowdownMinMs() {
        return writeSlowdownMinMs_;
      }
      public Builder setWriteSlowdownMinMs(int value) {
        bitField0_ |= 0x00000010;
        writeSlowdownMinMs_ = value;
        onChanged();
        return this;
      }
      public Builder clearWriteSlowdownMinMs() {
        bitField0_ = (bitField0_ & ~0x00000010);
        writeSlowdownMinMs_ = 10;
        onChanged();
        return this;
      }

      private int writeSlowdownMaxMs_ = 10000;
      @Override
      public boolean hasWriteSlowdownMaxMs() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      @Override
      public int getWriteSlowdownMaxMs() {
        return writeSlowdownMaxMs_;
      }
      public Builder setWriteSlowdownMaxMs(int value) {
        bitField0_ |= 0x00000020;
        writeSlowdownMaxMs_ = value;
        onChanged();
        return this;
      }
      public Builder clearWriteSlowdownMaxMs() {
        bitField0_ = (bitField0_ & ~0x00000020);
        writeSlowdownMaxMs_ = 10000;
        onChanged();
        return this;
      }

      private int flushMaxIntervalMs_ = 600000;
      @Override
      public boolean hasFlushMaxIntervalMs() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      @Override
      public int getFlushMaxIntervalMs() {
        return flushMaxIntervalMs_;
      }
      public Builder setFlushMaxIntervalMs(int value) {
        bitField0_ |= 0x00000040;
        flushMaxIntervalMs_ = value;
        onChanged();
        return this;
      }
      public Builder clearFlushMaxIntervalMs() {
        bitField0_ = (bitField0_ & ~0x00000040);
        flushMaxIntervalMs_ = 600000;
        onChanged();
        return this;
      }

      private long maxSizePerWalFile_ = 67108864L;
      @Override
      public boolean hasMaxSizePerWalFile() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      @Override
      public long getMaxSizePerWalFile() {
        return maxSizePerWalFile_;
      }
      public Builder setMaxSizePerWalFile(long value) {
        bitField0_ |= 0x00000080;
        maxSizePerWalFile_ = value;
        onChanged();
        return this;
      }
      public Builder clearMaxSizePerWalFile() {
        bitField0_ = (bitField0_ & ~0x00000080);
        maxSizePerWalFile_ = 67108864L;
        onChanged();
        return this;
      }
      /**
       * These final overrides only pass through to the base builder.
       */
      @Override
      public final Builder setUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }
    }

    /**
     * Shared instance with all defaults and no presence bits; newBuilder and getDefaultInstance
     * start from it, and mergeFrom compares against it by identity.
     */
    private static final TableGroupOptions DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new TableGroupOptions();
    }

    public static TableGroupOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single stateless parser for the type; the deprecated public field and parser() both return
     * this same object.
     */
    @Deprecated public static final Parser<TableGroupOptions>
        PARSER = new AbstractParser<TableGroupOptions>() {
      @Override
      public TableGroupOptions parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new TableGroupOptions(input, extensionRegistry);
      }
    };

    public static Parser<TableGroupOptions> parser() {
      return PARSER;
    }

    @Override
    public Parser<TableGroupOptions> getParserForType() {
      return PARSER;
    }

    @Override
    public TableGroupOptions getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptor and reflective accessor table for the message, both set once by the static block
   * below.
   */
  private static final Descriptors.Descriptor
      internal_static_niagara_TableGroupOptions_descriptor;
  private static final
      GeneratedMessageV3.FieldAccessorTable internal_static_niagara_TableGroupOptions_fieldAccessorTable;

  public static Descriptors.FileDescriptor
  getDescriptor() {
    return descriptor;
  }
  /**
   * Set inside the assigner callback during the static block, which is why it cannot be final.
   */
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema split across array elements; internalBuildGeneratedFileFrom joins the
    // pieces and parses them.
    String[] descriptorData = {
      "\n\037niagara/TableGroupOptions.proto\022\007niagar" +
      "a\"\331\002\n\021TableGroupOptions\022)\n\031clean_wal_tim" +
      "er_period_ms\030\001 \001(\r:\0066" +
      "00000\022-\n\032writing_memory_start_flush\030\002 \001(" +
      "\004:\t53687091" +
      "2\022)\n\025total_memory_slowdown\030\003 \001(\004:\n107374" +
      "1824\022&\n\022total_memory_limit\030\004 \001(\004:\n214748" +
      "3648\022!\n\025write_slowdown_min_ms\030\005 \001(\r:\00210\022" +
      "$\n\025write_slowdown_max_ms\030\006 \001(\r:\00510000\022%" +
      "\n\025flush_max_interval_ms\030\007 \001(\r:\006600000\022" +
      "\'\n\025max_size_per_wal_file\030\010 \001(\004:\0106710886" +
      "4B.\n\032com.al",
      "ibaba.niagara.commonB\020NiagaraTgOptions"
    };
    // Callback that receives the built file descriptor and stores it in descriptor; returning null
    // means no extension registry is supplied.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          @Override
          public ExtensionRegistry assignDescriptors(
              Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    Descriptors.FileDescriptor
        .internalBuildGeneratedFileFrom(descriptorData,
            new Descriptors.FileDescriptor[] {
            }, assigner);
    // Index 0 is taken as this message's descriptor, and the accessor names below must follow the
    // order of its fields.
    internal_static_niagara_TableGroupOptions_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Camel-case names used to locate the hasX, getX and setX methods by reflection, listed in
    // field-number order.
    internal_static_niagara_TableGroupOptions_fieldAccessorTable = new
      GeneratedMessageV3.FieldAccessorTable(
        internal_static_niagara_TableGroupOptions_descriptor,
        new String[] { "CleanWalTimerPeriodMs", "WritingMemoryStartFlush", "TotalMemorySlowdown", "TotalMemoryLimit", "WriteSlowdownMinMs", "WriteSlowdownMaxMs", "FlushMaxIntervalMs", "MaxSizePerWalFile", });
  }
}
