/*
 * Defines the protobuf types of a small RPC wire format: an error code enum, an error message, a
 * trace timing record, a request header, a ping query, a ping service with async and blocking
 * stubs, and three option extensions. Each message class records field presence in bitField0_,
 * parses itself in a private stream constructor that its PARSER calls, and writes only the fields
 * whose bit is set. Each nested Builder mirrors the fields and hands them to a new message in
 * buildPartial. All descriptors and field accessor tables are statics filled by the assigner in
 * the outer static block, so every getDescriptor call depends on that block having run. A registry
 * must receive the extensions through registerAllExtensions before option messages carrying them
 * are parsed.
 */
package shaded.store.client.com.alibaba.erpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

import shaded.store.client.com.google.protobuf.AbstractParser;
import shaded.store.client.com.google.protobuf.BlockingRpcChannel;
import shaded.store.client.com.google.protobuf.BlockingService;
import shaded.store.client.com.google.protobuf.ByteString;
import shaded.store.client.com.google.protobuf.CodedInputStream;
import shaded.store.client.com.google.protobuf.CodedOutputStream;
import shaded.store.client.com.google.protobuf.DescriptorProtos;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.ExtensionRegistry;
import shaded.store.client.com.google.protobuf.ExtensionRegistryLite;
import shaded.store.client.com.google.protobuf.GeneratedMessage;
import shaded.store.client.com.google.protobuf.Internal;
import shaded.store.client.com.google.protobuf.InvalidProtocolBufferException;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.MessageOrBuilder;
import shaded.store.client.com.google.protobuf.Parser;
import shaded.store.client.com.google.protobuf.ProtocolMessageEnum;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcChannel;
import shaded.store.client.com.google.protobuf.RpcController;
import shaded.store.client.com.google.protobuf.RpcUtil;
import shaded.store.client.com.google.protobuf.Service;
import shaded.store.client.com.google.protobuf.ServiceException;
import shaded.store.client.com.google.protobuf.UnknownFieldSet;

/**
 * Holder class with a private constructor; it is never instantiated and only hosts the nested
 * types and the static descriptor state they share.
 */
public final class ProtoMsg {
  private ProtoMsg() {}
  /**
   * Adds the three option extensions to the given registry. ServiceOptions or MethodOptions parsed
   * with a registry prepared this way expose the values at numbers 1001 and 1002 as typed
   * extensions; without it those values stay in the unknown field set.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registry.add(shaded.store.client.com.alibaba.erpc.ProtoMsg.globalServiceEid);
    registry.add(shaded.store.client.com.alibaba.erpc.ProtoMsg.localMethodEid);
    registry.add(shaded.store.client.com.alibaba.erpc.ProtoMsg.threadPoolName);
  }
  /**
   * Protobuf enum {@code EasyErrorCode}
   *
   * <pre>
   * errorcode define
   * </pre>
   */
  public enum EasyErrorCode
      implements ProtocolMessageEnum {
    /**
     * <code>ERPC_ERROR_VERSION = -500;</code>
     */
    ERPC_ERROR_VERSION(0, -500),
    /**
     * <code>ERPC_ERROR_DECODE_HEADER = -501;</code>
     */
    ERPC_ERROR_DECODE_HEADER(1, -501),
    /**
     * <code>ERPC_ERROR_METHOD_NOT_FOUND = -502;</code>
     */
    ERPC_ERROR_METHOD_NOT_FOUND(2, -502),
    /**
     * <code>ERPC_ERROR_QUEUE_FULL = -503;</code>
     */
    ERPC_ERROR_QUEUE_FULL(3, -503),
    /**
     * <code>ERPC_ERROR_SERVER_CLOSED = -504;</code>
     */
    ERPC_ERROR_SERVER_CLOSED(4, -504),
    /**
     * <code>ERPC_ERROR_NONE = 0;</code>
     */
    ERPC_ERROR_NONE(5, 0),
    /**
     * <code>ERPC_ERROR_UNKNOWN = 1;</code>
     */
    ERPC_ERROR_UNKNOWN(6, 1),
    /**
     * <code>ERPC_ERROR_RPCCALL_MISMATCH = 2;</code>
     */
    ERPC_ERROR_RPCCALL_MISMATCH(7, 2),
    /**
     * <code>ERPC_ERROR_TIMEOUT = 3;</code>
     */
    ERPC_ERROR_TIMEOUT(8, 3),
    /**
     * <code>ERPC_ERROR_BAD_PACKET = 4;</code>
     */
    ERPC_ERROR_BAD_PACKET(9, 4),
    /**
     * <code>ERPC_ERROR_CONNECTION_CLOSED = 5;</code>
     */
    ERPC_ERROR_CONNECTION_CLOSED(10, 5),
    /**
     * <code>ERPC_ERROR_DECODE_PACKET = 6;</code>
     */
    ERPC_ERROR_DECODE_PACKET(11, 6),
    /**
     * <code>ERPC_ERROR_ENCODE_PACKET = 7;</code>
     */
    ERPC_ERROR_ENCODE_PACKET(12, 7),
    /**
     * <code>ERPC_ERROR_UNKNOWN_PACKET = 8;</code>
     */
    ERPC_ERROR_UNKNOWN_PACKET(13, 8),
    /**
     * <code>ERPC_ERROR_POST_PACKET = 9;</code>
     */
    ERPC_ERROR_POST_PACKET(14, 9),
    /**
     * <code>ERPC_ERROR_SYN_CALL = 10;</code>
     */
    ERPC_ERROR_SYN_CALL(15, 10),
    /**
     * <code>ERPC_ERROR_NEW_NOTHROW = 11;</code>
     */
    ERPC_ERROR_NEW_NOTHROW(16, 11),
    /**
     * <code>ERPC_ERROR_PUSH_WORKITEM = 12;</code>
     */
    ERPC_ERROR_PUSH_WORKITEM(17, 12),
    /**
     * <code>ERPC_ERROR_INVALID_VERSION = 13;</code>
     */
    ERPC_ERROR_INVALID_VERSION(18, 13),
    /**
     * <code>ERPC_ERROR_NO_RESPONSE_SENT = 14;</code>
     */
    ERPC_ERROR_NO_RESPONSE_SENT(19, 14),
    /**
     * <code>ERPC_ERROR_RESPONSE_TOO_LARGE = 15;</code>
     */
    ERPC_ERROR_RESPONSE_TOO_LARGE(20, 15),
    /**
     * <code>ERPC_ERROR_APPLICATION = 101;</code>
     */
    ERPC_ERROR_APPLICATION(21, 101),
    /**
     * <code>ERPC_ERROR_APP_MIN = 1024;</code>
     */
    ERPC_ERROR_APP_MIN(22, 1024),
    /**
     * Each constant carries two numbers: its position in the descriptor's value list (index) and
     * its wire number (value). They differ: ERPC_ERROR_NONE sits at index 5 but is sent as 0, and
     * the five negative codes take indexes 0 to 4.
     */
    ;

    /**
     * <code>ERPC_ERROR_VERSION = -500;</code>
     */
    public static final int ERPC_ERROR_VERSION_VALUE = -500;
    /**
     * <code>ERPC_ERROR_DECODE_HEADER = -501;</code>
     */
    public static final int ERPC_ERROR_DECODE_HEADER_VALUE = -501;
    /**
     * <code>ERPC_ERROR_METHOD_NOT_FOUND = -502;</code>
     */
    public static final int ERPC_ERROR_METHOD_NOT_FOUND_VALUE = -502;
    /**
     * <code>ERPC_ERROR_QUEUE_FULL = -503;</code>
     */
    public static final int ERPC_ERROR_QUEUE_FULL_VALUE = -503;
    /**
     * <code>ERPC_ERROR_SERVER_CLOSED = -504;</code>
     */
    public static final int ERPC_ERROR_SERVER_CLOSED_VALUE = -504;
    /**
     * <code>ERPC_ERROR_NONE = 0;</code>
     */
    public static final int ERPC_ERROR_NONE_VALUE = 0;
    /**
     * <code>ERPC_ERROR_UNKNOWN = 1;</code>
     */
    public static final int ERPC_ERROR_UNKNOWN_VALUE = 1;
    /**
     * <code>ERPC_ERROR_RPCCALL_MISMATCH = 2;</code>
     */
    public static final int ERPC_ERROR_RPCCALL_MISMATCH_VALUE = 2;
    /**
     * <code>ERPC_ERROR_TIMEOUT = 3;</code>
     */
    public static final int ERPC_ERROR_TIMEOUT_VALUE = 3;
    /**
     * <code>ERPC_ERROR_BAD_PACKET = 4;</code>
     */
    public static final int ERPC_ERROR_BAD_PACKET_VALUE = 4;
    /**
     * <code>ERPC_ERROR_CONNECTION_CLOSED = 5;</code>
     */
    public static final int ERPC_ERROR_CONNECTION_CLOSED_VALUE = 5;
    /**
     * <code>ERPC_ERROR_DECODE_PACKET = 6;</code>
     */
    public static final int ERPC_ERROR_DECODE_PACKET_VALUE = 6;
    /**
     * <code>ERPC_ERROR_ENCODE_PACKET = 7;</code>
     */
    public static final int ERPC_ERROR_ENCODE_PACKET_VALUE = 7;
    /**
     * <code>ERPC_ERROR_UNKNOWN_PACKET = 8;</code>
     */
    public static final int ERPC_ERROR_UNKNOWN_PACKET_VALUE = 8;
    /**
     * <code>ERPC_ERROR_POST_PACKET = 9;</code>
     */
    public static final int ERPC_ERROR_POST_PACKET_VALUE = 9;
    /**
     * <code>ERPC_ERROR_SYN_CALL = 10;</code>
     */
    public static final int ERPC_ERROR_SYN_CALL_VALUE = 10;
    /**
     * <code>ERPC_ERROR_NEW_NOTHROW = 11;</code>
     */
    public static final int ERPC_ERROR_NEW_NOTHROW_VALUE = 11;
    /**
     * <code>ERPC_ERROR_PUSH_WORKITEM = 12;</code>
     */
    public static final int ERPC_ERROR_PUSH_WORKITEM_VALUE = 12;
    /**
     * <code>ERPC_ERROR_INVALID_VERSION = 13;</code>
     */
    public static final int ERPC_ERROR_INVALID_VERSION_VALUE = 13;
    /**
     * <code>ERPC_ERROR_NO_RESPONSE_SENT = 14;</code>
     */
    public static final int ERPC_ERROR_NO_RESPONSE_SENT_VALUE = 14;
    /**
     * <code>ERPC_ERROR_RESPONSE_TOO_LARGE = 15;</code>
     */
    public static final int ERPC_ERROR_RESPONSE_TOO_LARGE_VALUE = 15;
    /**
     * <code>ERPC_ERROR_APPLICATION = 101;</code>
     */
    public static final int ERPC_ERROR_APPLICATION_VALUE = 101;
    /**
     * <code>ERPC_ERROR_APP_MIN = 1024;</code>
     */
    public static final int ERPC_ERROR_APP_MIN_VALUE = 1024;


    /**
     * Returns the wire number, not the position or ordinal: ERPC_ERROR_TIMEOUT gives 3 and
     * ERPC_ERROR_VERSION gives -500.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to a constant. A number with no case, such as 16, 100 or -1, yields
     * null rather than an exception, so code that decodes an error_code field must handle null.
     */
    public static EasyErrorCode valueOf(int value) {
      switch (value) {
        case -500: return ERPC_ERROR_VERSION;
        case -501: return ERPC_ERROR_DECODE_HEADER;
        case -502: return ERPC_ERROR_METHOD_NOT_FOUND;
        case -503: return ERPC_ERROR_QUEUE_FULL;
        case -504: return ERPC_ERROR_SERVER_CLOSED;
        case 0: return ERPC_ERROR_NONE;
        case 1: return ERPC_ERROR_UNKNOWN;
        case 2: return ERPC_ERROR_RPCCALL_MISMATCH;
        case 3: return ERPC_ERROR_TIMEOUT;
        case 4: return ERPC_ERROR_BAD_PACKET;
        case 5: return ERPC_ERROR_CONNECTION_CLOSED;
        case 6: return ERPC_ERROR_DECODE_PACKET;
        case 7: return ERPC_ERROR_ENCODE_PACKET;
        case 8: return ERPC_ERROR_UNKNOWN_PACKET;
        case 9: return ERPC_ERROR_POST_PACKET;
        case 10: return ERPC_ERROR_SYN_CALL;
        case 11: return ERPC_ERROR_NEW_NOTHROW;
        case 12: return ERPC_ERROR_PUSH_WORKITEM;
        case 13: return ERPC_ERROR_INVALID_VERSION;
        case 14: return ERPC_ERROR_NO_RESPONSE_SENT;
        case 15: return ERPC_ERROR_RESPONSE_TOO_LARGE;
        case 101: return ERPC_ERROR_APPLICATION;
        case 1024: return ERPC_ERROR_APP_MIN;
        // Every gap in the numbering ends here: -499 to -1, 16 to 100, 102 to 1023, and anything
        // below -504 or above 1024.
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant lookup the protobuf runtime uses when it decodes a field of
     * this enum type.
     */
    public static Internal.EnumLiteMap<EasyErrorCode>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Shared stateless lookup object; it delegates to valueOf(int), so numbers with no constant
     * again come back as null.
     */
    private static Internal.EnumLiteMap<EasyErrorCode>
        internalValueMap =
          new Internal.EnumLiteMap<EasyErrorCode>() {
            public EasyErrorCode findValueByNumber(int number) {
              return EasyErrorCode.valueOf(number);
            }
          };

    /**
     * Uses index, not the wire number, to pick the descriptor value: ERPC_ERROR_APPLICATION has
     * index 21, so entry 21 of the value list is returned although its number is 101.
     */
    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      // The enum is the first enum type of the outer file descriptor, so this depends on the outer
      // static block having built descriptor, and reordering enums in that descriptor would shift
      // the index.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached copy of values() in declaration order. That order matches the index field, so
     * VALUES[i].index equals i for i from 0 to 22.
     */
    private static final EasyErrorCode[] VALUES = values();

    /**
     * Rejects value descriptors of other enum types with an identity check, then indexes VALUES by
     * the descriptor's position; a value descriptor at index 7 returns
     * ERPC_ERROR_RPCCALL_MISMATCH.
     */
    public static EasyErrorCode valueOf(
        Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * Position in the descriptor's value list, used by getValueDescriptor and matched by VALUES.
     */
    private final int index;
    /**
     * Wire number written to and read from the stream, returned by getNumber.
     */
    private final int value;

    private EasyErrorCode(int index, int value) {
      this.index = index;
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:EasyErrorCode)
  }

  /**
   * Read-only view shared by EasyErrorMsg and its Builder, so callers can read error_msg and
   * error_code from a built message or from one still under construction.
   */
  public interface EasyErrorMsgOrBuilder extends
      MessageOrBuilder {

    // optional string error_msg = 1;
    /**
     * <code>optional string error_msg = 1;</code>
     */
    boolean hasErrorMsg();
    /**
     * <code>optional string error_msg = 1;</code>
     */
    String getErrorMsg();
    /**
     * <code>optional string error_msg = 1;</code>
     */
    ByteString
        getErrorMsgBytes();

    // optional int32 error_code = 2;
    /**
     * <code>optional int32 error_code = 2;</code>
     */
    boolean hasErrorCode();
    /**
     * <code>optional int32 error_code = 2;</code>
     */
    int getErrorCode();
  }
  /**
   * Protobuf type {@code EasyErrorMsg}
   */
  public static final class EasyErrorMsg extends
      GeneratedMessage
      implements EasyErrorMsgOrBuilder {
    // Use EasyErrorMsg.newBuilder() to construct.
    private EasyErrorMsg(GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial. The builder's unknown fields are carried over so they
      // survive a build and are written again by writeTo.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for defaultInstance. It starts with an empty unknown field set and leaves
     * bitField0_ at 0, so every has method on the default instance answers false.
     */
    private EasyErrorMsg(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared immutable instance with default values; the static block at the end of the class
     * creates it, and mergeFrom recognises it by identity.
     */
    private static final EasyErrorMsg defaultInstance;
    public static EasyErrorMsg getDefaultInstance() {
      return defaultInstance;
    }

    public EasyErrorMsg getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields whose numbers this type does not know are kept here so writeTo can emit them again,
     * unchanged, after the known fields.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tag and value pairs until the input ends. A tag is the field number shifted left by
     * three, OR the wire type: error_msg (field 1, length-delimited type 2) arrives as tag 10, and
     * error_code (field 2, varint type 0) as 16.
     */
    private EasyErrorMsg(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets the defaults first, so fields missing from the input read as the empty string and 0
      // while their presence bits stay clear.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the loop normally.
            case 0:
              done = true;
              break;
            default: {
              // Any other tag, including a known field number with an unexpected wire type, is
              // kept as an unknown field. parseUnknownField returns false on an end-group tag,
              // which also stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // The string is stored as raw bytes and decoded lazily by getErrorMsg. When the field
            // occurs twice, the later value overwrites the earlier one.
            case 10: {
              bitField0_ |= 0x00000001;
              errorMsg_ = input.readBytes();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              // A negative code such as -500 arrives in its ten-byte varint form and is read back
              // as the same int.
              errorCode_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches this partly filled message to the exception, so Builder.mergeFrom can keep the
        // fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are rewrapped, so callers only ever see InvalidProtocolBufferException,
        // again with the partial message attached.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure, so a partial message attached to an exception also has
        // its unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Reads the static set by the outer assigner; it is null until the outer class's static
      // block has completed.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyErrorMsg_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the table to this class and its Builder on first
      // use, so reflective access through the descriptor reaches hasErrorMsg, getErrorMsg and the
      // builder setters by the names ErrorMsg and ErrorCode.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyErrorMsg_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload routes here. parsePartialFrom runs
     * the stream constructor; the base parser then adds the initialization check, which for this
     * type always passes.
     */
    public static Parser<EasyErrorMsg> PARSER =
        new AbstractParser<EasyErrorMsg>() {
      public EasyErrorMsg parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new EasyErrorMsg(input, extensionRegistry);
      }
    };

    /**
     * Lets generic code holding only a Message reach the parser for this exact type.
     */
    @Override
    public Parser<EasyErrorMsg> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits: 0x1 for error_msg and 0x2 for error_code. A field is written only when its
     * bit is set, so an error_code explicitly set to 0 is sent while an unset one is not.
     */
    private int bitField0_;
    // optional string error_msg = 1;
    public static final int ERROR_MSG_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the two getters below convert between them and cache
     * the converted form in this field.
     */
    private Object errorMsg_;
    /**
     * <code>optional string error_msg = 1;</code>
     */
    public boolean hasErrorMsg() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional string error_msg = 1;</code>
     */
    public String getErrorMsg() {
      // Returns the cached String if there is one. Otherwise it decodes the bytes as UTF-8 and
      // caches the String only when the bytes are valid UTF-8, so malformed input is decoded again
      // on each call and getErrorMsgBytes still returns the original bytes.
      Object ref = errorMsg_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          errorMsg_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string error_msg = 1;</code>
     */
    public ByteString
        getErrorMsgBytes() {
      // Encodes a cached String to UTF-8 and keeps the ByteString in its place, so writeTo and
      // getSerializedSize, which both call this, share one encoding.
      Object ref = errorMsg_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        errorMsg_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional int32 error_code = 2;
    public static final int ERROR_CODE_FIELD_NUMBER = 2;
    private int errorCode_;
    /**
     * <code>optional int32 error_code = 2;</code>
     */
    public boolean hasErrorCode() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional int32 error_code = 2;</code>
     */
    public int getErrorCode() {
      return errorCode_;
    }

    /**
     * Sets the defaults used by the default instance and by the parsing constructor before any
     * field is read.
     */
    private void initFields() {
      errorMsg_ = "";
      errorCode_ = 0;
    }
    /**
     * -1 means not yet computed and 1 means initialized. With no required fields the computed
     * answer is always true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computes and memoizes the size before writing. The fields then go out in field-number
      // order, each only when its presence bit is set, followed by any unknown fields.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getErrorMsgBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, errorCode_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks the size as not yet computed; a built message does not change, so the first
     * computed size stays valid.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // With only error_code = 3 set, the size is 2: one tag byte and one varint byte. With
      // error_code = -500 it is 11, because a negative int32 takes ten varint bytes.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getErrorMsgBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt32Size(2, errorCode_);
      }
      // Unknown fields count toward the size because writeTo emits them too.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization of this message is delegated to the replacement object the superclass
     * provides, rather than to these fields.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * All parseFrom overloads delegate to PARSER; the variants without a registry parse with an
     * empty one, so extensions in the input stay unknown fields.
     */
    public static EasyErrorMsg parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyErrorMsg parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyErrorMsg parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyErrorMsg parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyErrorMsg parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyErrorMsg parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read back to back from one stream; it returns null when the stream is already at its end.
     */
    public static EasyErrorMsg parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EasyErrorMsg parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static EasyErrorMsg parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyErrorMsg parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * New empty builder with no parent; its fields start at the defaults with every presence bit
     * clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges in the prototype's set fields and unknown fields.
     */
    public static Builder newBuilder(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Builder pre-filled with this message's content; building it without changes gives an equal
     * message.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder, for use when this message sits inside another builder;
     * changes here are reported to the parent through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code EasyErrorMsg}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsgOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyErrorMsg_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        // Same table as the message class uses, so reflective setters on a builder act on the same
        // field names.
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyErrorMsg_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.Builder.class);
      }

      // Construct using shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The branch is empty because this type has no message-typed fields that would need nested
       * field builders.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      /**
       * Single creation point used by newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field to its default and clears its presence bit, so a cleared builder builds
       * a message with the default content.
       */
      public Builder clear() {
        super.clear();
        errorMsg_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        errorCode_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      /**
       * Copies through buildPartial, so the clone gets the current values, presence bits and
       * unknown fields but not the parent link.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyErrorMsg_descriptor;
      }

      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg getDefaultInstanceForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.getDefaultInstance();
      }

      /**
       * The initialization check cannot fail for this type, so build returns the same result
       * buildPartial does.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg build() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value to the new message whatever its presence, but transfers only the bits
       * that are set; an unset field therefore carries the builder's default and is skipped on
       * write. The bit word is rebuilt from zero so no other builder bits reach the message.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg buildPartial() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg result = new shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.errorMsg_ = errorMsg_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.errorCode_ = errorCode_;
        result.bitField0_ = to_bitField0_;
        // Informs the base builder that a message was built from it.
        onBuilt();
        return result;
      }

      /**
       * Takes the typed path when other is an EasyErrorMsg; any other message type goes through
       * the reflective merge of the superclass, which matches fields by descriptor.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg) {
          return mergeFrom((shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg other) {
        // Merging the shared default instance changes nothing, so it returns at once after an
        // identity check.
        if (other == shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg.getDefaultInstance()) return this;
        if (other.hasErrorMsg()) {
          bitField0_ |= 0x00000001;
          // Copies the raw String or ByteString reference instead of calling setErrorMsg, so no
          // UTF-8 conversion happens during the merge.
          errorMsg_ = other.errorMsg_;
          onChanged();
        }
        if (other.hasErrorCode()) {
          // Merging overwrites field by field: a set field in other replaces this builder's value,
          // and an unset one leaves it as it was.
          setErrorCode(other.getErrorCode());
        }
        // Unknown fields from both sides are combined rather than replaced.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Always true, as the type has no required fields.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole EasyErrorMsg and merges it in. When parsing fails, the finally block still
       * merges the partial message taken from the exception, so the builder keeps the fields read
       * before the error, and the exception is then rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyErrorMsg) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence bits, same layout as the message: 0x1 error_msg, 0x2 error_code.
       */
      private int bitField0_;

      // optional string error_msg = 1;
      private Object errorMsg_ = "";
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public boolean hasErrorMsg() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public String getErrorMsg() {
        // Unlike the message getter, this caches the decoded String without checking UTF-8
        // validity, so after this call getErrorMsgBytes re-encodes that String rather than
        // returning the original bytes.
        Object ref = errorMsg_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          errorMsg_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public ByteString
          getErrorMsgBytes() {
        // Replaces a cached String with its UTF-8 bytes so repeated calls reuse one encoding.
        Object ref = errorMsg_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          errorMsg_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public Builder setErrorMsg(
          String value) {
        // Null is rejected with NullPointerException; clearErrorMsg is the way to unset the field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        errorMsg_ = value;
        // Reports the change to a parent builder, if there is one.
        onChanged();
        return this;
      }
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public Builder clearErrorMsg() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Restores the default taken from the default instance, which is the empty string.
        errorMsg_ = getDefaultInstance().getErrorMsg();
        onChanged();
        return this;
      }
      /**
       * <code>optional string error_msg = 1;</code>
       */
      public Builder setErrorMsgBytes(
          ByteString value) {
        // Stores the bytes without checking that they are valid UTF-8; getErrorMsg decodes them
        // later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        errorMsg_ = value;
        onChanged();
        return this;
      }

      // optional int32 error_code = 2;
      private int errorCode_ ;
      /**
       * <code>optional int32 error_code = 2;</code>
       */
      public boolean hasErrorCode() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional int32 error_code = 2;</code>
       */
      public int getErrorCode() {
        return errorCode_;
      }
      /**
       * <code>optional int32 error_code = 2;</code>
       */
      public Builder setErrorCode(int value) {
        // Any int is accepted, including numbers with no EasyErrorCode constant; the field is a
        // plain int32, not the enum.
        bitField0_ |= 0x00000002;
        errorCode_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 error_code = 2;</code>
       */
      public Builder clearErrorCode() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Clears the bit as well as the value, so writeTo omits the field instead of writing 0.
        errorCode_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:EasyErrorMsg)
    }

    static {
      // Creates the shared default instance once at class load; initFields sets its values, and
      // its presence bits stay at zero.
      defaultInstance = new EasyErrorMsg(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:EasyErrorMsg)
  }

  /**
   * Read-only view shared by EasyTraceInfo and its Builder over eight optional numeric fields,
   * each with a has and a get method.
   */
  public interface EasyTraceInfoOrBuilder extends
      MessageOrBuilder {

    // optional int32 serverQueueSize = 1;
    /**
     * <code>optional int32 serverQueueSize = 1;</code>
     */
    boolean hasServerQueueSize();
    /**
     * <code>optional int32 serverQueueSize = 1;</code>
     */
    int getServerQueueSize();

    // optional int64 handleRequestTime = 2;
    /**
     * <code>optional int64 handleRequestTime = 2;</code>
     */
    boolean hasHandleRequestTime();
    /**
     * <code>optional int64 handleRequestTime = 2;</code>
     */
    long getHandleRequestTime();

    // optional int64 workItemWaitProcessTime = 3;
    /**
     * <code>optional int64 workItemWaitProcessTime = 3;</code>
     */
    boolean hasWorkItemWaitProcessTime();
    /**
     * <code>optional int64 workItemWaitProcessTime = 3;</code>
     */
    long getWorkItemWaitProcessTime();

    // optional int64 workItemProcessTime = 4;
    /**
     * <code>optional int64 workItemProcessTime = 4;</code>
     */
    boolean hasWorkItemProcessTime();
    /**
     * <code>optional int64 workItemProcessTime = 4;</code>
     */
    long getWorkItemProcessTime();

    // optional int64 requestOnServerTime = 5;
    /**
     * <code>optional int64 requestOnServerTime = 5;</code>
     */
    boolean hasRequestOnServerTime();
    /**
     * <code>optional int64 requestOnServerTime = 5;</code>
     */
    long getRequestOnServerTime();

    // optional int64 rtt = 6;
    /**
     * <code>optional int64 rtt = 6;</code>
     */
    boolean hasRtt();
    /**
     * <code>optional int64 rtt = 6;</code>
     */
    long getRtt();

    // optional int64 ipctrace = 7;
    /**
     * <code>optional int64 ipctrace = 7;</code>
     */
    boolean hasIpctrace();
    /**
     * <code>optional int64 ipctrace = 7;</code>
     */
    long getIpctrace();

    // optional int32 clientQueueSize = 8;
    /**
     * <code>optional int32 clientQueueSize = 8;</code>
     */
    boolean hasClientQueueSize();
    /**
     * <code>optional int32 clientQueueSize = 8;</code>
     */
    int getClientQueueSize();
  }
  /**
   * Protobuf type {@code EasyTraceInfo}
   */
  public static final class EasyTraceInfo extends
      GeneratedMessage
      implements EasyTraceInfoOrBuilder {
    // Use EasyTraceInfo.newBuilder() to construct.
    private EasyTraceInfo(GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial; unknown fields gathered in the builder carry over into the
      // message.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for defaultInstance; every presence bit stays clear, so each has method on it
     * answers false.
     */
    private EasyTraceInfo(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared immutable instance with every field at zero, compared by identity in
     * Builder.mergeFrom.
     */
    private static final EasyTraceInfo defaultInstance;
    public static EasyTraceInfo getDefaultInstance() {
      return defaultInstance;
    }

    public EasyTraceInfo getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Every field here is a varint, so each tag is the field number times eight: serverQueueSize
     * arrives as 8, handleRequestTime as 16, and so on up to clientQueueSize at 64.
     */
    private EasyTraceInfo(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Zeroes all eight fields first, so fields missing from the input read as 0 with their bits
      // clear.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // End of input; readTag returns 0 there.
            case 0:
              done = true;
              break;
            default: {
              // Unrecognised tags, or known numbers with the wrong wire type, go into the unknown
              // field set; an end-group tag stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              // Read as int32; a later occurrence of the same tag overwrites this value.
              serverQueueSize_ = input.readInt32();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              // The five int64 fields from here to ipctrace are read alike, each setting the next
              // presence bit in turn.
              handleRequestTime_ = input.readInt64();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              workItemWaitProcessTime_ = input.readInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              workItemProcessTime_ = input.readInt64();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              requestOnServerTime_ = input.readInt64();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              rtt_ = input.readInt64();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              ipctrace_ = input.readInt64();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              // The last field, bit 0x80; it is read as int32 like serverQueueSize.
              clientQueueSize_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // The partial message goes with the exception so a builder can merge what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are turned into InvalidProtocolBufferException carrying the partial
        // message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on every exit, so the unknown fields are set even on a partial message.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Static assigned by the outer static block's assigner; it is the second message type of the
      // file.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyTraceInfo_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds reflective accessors by the eight names given in the outer assigner, on first use.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyTraceInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.Builder.class);
    }

    /**
     * Backs every static parse overload; parsePartialFrom runs the stream constructor above.
     */
    public static Parser<EasyTraceInfo> PARSER =
        new AbstractParser<EasyTraceInfo>() {
      public EasyTraceInfo parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new EasyTraceInfo(input, extensionRegistry);
      }
    };

    @Override
    public Parser<EasyTraceInfo> getParserForType() {
      return PARSER;
    }

    /**
     * One presence bit per field in field-number order, 0x01 for serverQueueSize up to 0x80 for
     * clientQueueSize, so field n uses bit 1 << (n - 1).
     */
    private int bitField0_;
    // optional int32 serverQueueSize = 1;
    public static final int SERVERQUEUESIZE_FIELD_NUMBER = 1;
    private int serverQueueSize_;
    /**
     * <code>optional int32 serverQueueSize = 1;</code>
     */
    public boolean hasServerQueueSize() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional int32 serverQueueSize = 1;</code>
     */
    public int getServerQueueSize() {
      return serverQueueSize_;
    }

    // optional int64 handleRequestTime = 2;
    public static final int HANDLEREQUESTTIME_FIELD_NUMBER = 2;
    private long handleRequestTime_;
    /**
     * <code>optional int64 handleRequestTime = 2;</code>
     */
    public boolean hasHandleRequestTime() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional int64 handleRequestTime = 2;</code>
     */
    public long getHandleRequestTime() {
      return handleRequestTime_;
    }

    // optional int64 workItemWaitProcessTime = 3;
    public static final int WORKITEMWAITPROCESSTIME_FIELD_NUMBER = 3;
    private long workItemWaitProcessTime_;
    /**
     * <code>optional int64 workItemWaitProcessTime = 3;</code>
     */
    public boolean hasWorkItemWaitProcessTime() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional int64 workItemWaitProcessTime = 3;</code>
     */
    public long getWorkItemWaitProcessTime() {
      return workItemWaitProcessTime_;
    }

    // optional int64 workItemProcessTime = 4;
    public static final int WORKITEMPROCESSTIME_FIELD_NUMBER = 4;
    private long workItemProcessTime_;
    /**
     * <code>optional int64 workItemProcessTime = 4;</code>
     */
    public boolean hasWorkItemProcessTime() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional int64 workItemProcessTime = 4;</code>
     */
    public long getWorkItemProcessTime() {
      return workItemProcessTime_;
    }

    // optional int64 requestOnServerTime = 5;
    public static final int REQUESTONSERVERTIME_FIELD_NUMBER = 5;
    private long requestOnServerTime_;
    /**
     * <code>optional int64 requestOnServerTime = 5;</code>
     */
    public boolean hasRequestOnServerTime() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional int64 requestOnServerTime = 5;</code>
     */
    public long getRequestOnServerTime() {
      return requestOnServerTime_;
    }

    // optional int64 rtt = 6;
    public static final int RTT_FIELD_NUMBER = 6;
    private long rtt_;
    /**
     * <code>optional int64 rtt = 6;</code>
     */
    public boolean hasRtt() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional int64 rtt = 6;</code>
     */
    public long getRtt() {
      return rtt_;
    }

    // optional int64 ipctrace = 7;
    public static final int IPCTRACE_FIELD_NUMBER = 7;
    private long ipctrace_;
    /**
     * <code>optional int64 ipctrace = 7;</code>
     */
    public boolean hasIpctrace() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional int64 ipctrace = 7;</code>
     */
    public long getIpctrace() {
      return ipctrace_;
    }

    // optional int32 clientQueueSize = 8;
    public static final int CLIENTQUEUESIZE_FIELD_NUMBER = 8;
    private int clientQueueSize_;
    /**
     * <code>optional int32 clientQueueSize = 8;</code>
     */
    public boolean hasClientQueueSize() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional int32 clientQueueSize = 8;</code>
     */
    public int getClientQueueSize() {
      return clientQueueSize_;
    }

    /**
     * Zero defaults for the default instance and for the start of parsing.
     */
    private void initFields() {
      serverQueueSize_ = 0;
      handleRequestTime_ = 0L;
      workItemWaitProcessTime_ = 0L;
      workItemProcessTime_ = 0L;
      requestOnServerTime_ = 0L;
      rtt_ = 0L;
      ipctrace_ = 0L;
      clientQueueSize_ = 0;
    }
    /**
     * Cached answer to isInitialized; -1 means not computed yet.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Memoizes the size first, then writes the set fields in number order and the unknown fields
      // last.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(1, serverQueueSize_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, handleRequestTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(3, workItemWaitProcessTime_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt64(4, workItemProcessTime_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt64(5, requestOnServerTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt64(6, rtt_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt64(7, ipctrace_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeInt32(8, clientQueueSize_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until the first getSerializedSize call; afterwards the cached size is returned.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // With only rtt = 1000 set, the size is 3: one tag byte and two varint bytes, as 1000 needs
      // ten bits and a varint carries seven per byte. A negative int64 here always takes ten
      // varint bytes.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt32Size(1, serverQueueSize_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt64Size(2, handleRequestTime_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt64Size(3, workItemWaitProcessTime_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeInt64Size(4, workItemProcessTime_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeInt64Size(5, requestOnServerTime_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeInt64Size(6, rtt_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeInt64Size(7, ipctrace_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeInt32Size(8, clientQueueSize_);
      }
      // Unknown fields are part of the size because writeTo writes them too.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization goes through the superclass's replacement object.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Static parse entry points, all delegating to PARSER with or without an extension registry.
     */
    public static EasyTraceInfo parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyTraceInfo parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyTraceInfo parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyTraceInfo parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyTraceInfo parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyTraceInfo parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads one varint length prefix and then that many bytes; returns null when the stream has
     * already ended.
     */
    public static EasyTraceInfo parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EasyTraceInfo parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static EasyTraceInfo parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyTraceInfo parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Empty builder with every field at zero and every bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Builder holding a copy of the prototype's set fields and unknown fields.
     */
    public static Builder newBuilder(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder linked to a parent builder, which onChanged notifies.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code EasyTraceInfo}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfoOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyTraceInfo_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyTraceInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.Builder.class);
      }

      // Construct using shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Empty branch: no message-typed fields exist that would need nested builders.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Zeroes all eight fields and clears all eight bits, one pair per field.
       */
      public Builder clear() {
        super.clear();
        serverQueueSize_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        handleRequestTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        workItemWaitProcessTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        workItemProcessTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        requestOnServerTime_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        rtt_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        ipctrace_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000040);
        clientQueueSize_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }

      /**
       * Builds a partial copy and merges it into a fresh builder without a parent.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyTraceInfo_descriptor;
      }

      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo getDefaultInstanceForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.getDefaultInstance();
      }

      /**
       * The initialization check cannot fail here, so build behaves as buildPartial.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo build() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value, but only the set bits; a field left unset in the builder therefore
       * reaches the message as 0 with its bit clear and is not written.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo buildPartial() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo result = new shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.serverQueueSize_ = serverQueueSize_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.handleRequestTime_ = handleRequestTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.workItemWaitProcessTime_ = workItemWaitProcessTime_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.workItemProcessTime_ = workItemProcessTime_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.requestOnServerTime_ = requestOnServerTime_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.rtt_ = rtt_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.ipctrace_ = ipctrace_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.clientQueueSize_ = clientQueueSize_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed merge for EasyTraceInfo, reflective merge through the superclass for any other
       * message.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo) {
          return mergeFrom((shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo other) {
        // The default instance has nothing to contribute, so merging it returns at once.
        if (other == shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo.getDefaultInstance()) return this;
        // Each set field of other is copied through its setter, so the bit is set here as well and
        // the parent is notified; unset fields leave this builder's values alone.
        if (other.hasServerQueueSize()) {
          setServerQueueSize(other.getServerQueueSize());
        }
        if (other.hasHandleRequestTime()) {
          setHandleRequestTime(other.getHandleRequestTime());
        }
        if (other.hasWorkItemWaitProcessTime()) {
          setWorkItemWaitProcessTime(other.getWorkItemWaitProcessTime());
        }
        if (other.hasWorkItemProcessTime()) {
          setWorkItemProcessTime(other.getWorkItemProcessTime());
        }
        if (other.hasRequestOnServerTime()) {
          setRequestOnServerTime(other.getRequestOnServerTime());
        }
        if (other.hasRtt()) {
          setRtt(other.getRtt());
        }
        if (other.hasIpctrace()) {
          setIpctrace(other.getIpctrace());
        }
        if (other.hasClientQueueSize()) {
          setClientQueueSize(other.getClientQueueSize());
        }
        // Combines unknown fields from both sides.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * No required fields, so always true.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses from the stream and merges; on a parse error the partial result is still merged
       * before the exception is rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyTraceInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence bits with the same layout as the message.
       */
      private int bitField0_;

      // optional int32 serverQueueSize = 1;
      private int serverQueueSize_ ;
      /**
       * <code>optional int32 serverQueueSize = 1;</code>
       */
      public boolean hasServerQueueSize() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional int32 serverQueueSize = 1;</code>
       */
      public int getServerQueueSize() {
        return serverQueueSize_;
      }
      /**
       * <code>optional int32 serverQueueSize = 1;</code>
       */
      public Builder setServerQueueSize(int value) {
        // Any int is accepted and marks the field present, so an explicit 0 is written on the
        // wire.
        bitField0_ |= 0x00000001;
        serverQueueSize_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 serverQueueSize = 1;</code>
       */
      public Builder clearServerQueueSize() {
        // Clears the bit so the field is omitted, and resets the value to 0.
        bitField0_ = (bitField0_ & ~0x00000001);
        serverQueueSize_ = 0;
        onChanged();
        return this;
      }

      // optional int64 handleRequestTime = 2;
      private long handleRequestTime_ ;
      /**
       * <code>optional int64 handleRequestTime = 2;</code>
       */
      public boolean hasHandleRequestTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional int64 handleRequestTime = 2;</code>
       */
      public long getHandleRequestTime() {
        return handleRequestTime_;
      }
      /**
       * <code>optional int64 handleRequestTime = 2;</code>
       */
      public Builder setHandleRequestTime(long value) {
        // Sets bit 0x02; the value goes out as an int64 varint.
        bitField0_ |= 0x00000002;
        handleRequestTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 handleRequestTime = 2;</code>
       */
      public Builder clearHandleRequestTime() {
        bitField0_ = (bitField0_ & ~0x00000002);
        handleRequestTime_ = 0L;
        onChanged();
        return this;
      }

      // optional int64 workItemWaitProcessTime = 3;
      private long workItemWaitProcessTime_ ;
      /**
       * <code>optional int64 workItemWaitProcessTime = 3;</code>
       */
      public boolean hasWorkItemWaitProcessTime() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional int64 workItemWaitProcessTime = 3;</code>
       */
      public long getWorkItemWaitProcessTime() {
        return workItemWaitProcessTime_;
      }
      /**
       * <code>optional int64 workItemWaitProcessTime = 3;</code>
       */
      public Builder setWorkItemWaitProcessTime(long value) {
        // Sets bit 0x04 and stores the value unchanged.
        bitField0_ |= 0x00000004;
        workItemWaitProcessTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 workItemWaitProcessTime = 3;</code>
       */
      public Builder clearWorkItemWaitProcessTime() {
        bitField0_ = (bitField0_ & ~0x00000004);
        workItemWaitProcessTime_ = 0L;
        onChanged();
        return this;
      }

      // optional int64 workItemProcessTime = 4;
      private long workItemProcessTime_ ;
      /**
       * <code>optional int64 workItemProcessTime = 4;</code>
       */
      public boolean hasWorkItemProcessTime() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional int64 workItemProcessTime = 4;</code>
       */
      public long getWorkItemProcessTime() {
        return workItemProcessTime_;
      }
      /**
       * <code>optional int64 workItemProcessTime = 4;</code>
       */
      public Builder setWorkItemProcessTime(long value) {
        // Sets bit 0x08; any long is accepted.
        bitField0_ |= 0x00000008;
        workItemProcessTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 workItemProcessTime = 4;</code>
       */
      public Builder clearWorkItemProcessTime() {
        bitField0_ = (bitField0_ & ~0x00000008);
        workItemProcessTime_ = 0L;
        onChanged();
        return this;
      }

      // optional int64 requestOnServerTime = 5;
      private long requestOnServerTime_ ;
      /**
       * <code>optional int64 requestOnServerTime = 5;</code>
       */
      public boolean hasRequestOnServerTime() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional int64 requestOnServerTime = 5;</code>
       */
      public long getRequestOnServerTime() {
        return requestOnServerTime_;
      }
      /**
       * <code>optional int64 requestOnServerTime = 5;</code>
       */
      public Builder setRequestOnServerTime(long value) {
        // Sets bit 0x10; negative values are accepted and take ten varint bytes on the wire.
        bitField0_ |= 0x00000010;
        requestOnServerTime_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 requestOnServerTime = 5;</code>
       */
      public Builder clearRequestOnServerTime() {
        bitField0_ = (bitField0_ & ~0x00000010);
        requestOnServerTime_ = 0L;
        onChanged();
        return this;
      }

      // optional int64 rtt = 6;
      private long rtt_ ;
      /**
       * <code>optional int64 rtt = 6;</code>
       */
      public boolean hasRtt() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional int64 rtt = 6;</code>
       */
      public long getRtt() {
        return rtt_;
      }
      /**
       * <code>optional int64 rtt = 6;</code>
       */
      public Builder setRtt(long value) {
        // Sets bit 0x20; the value is stored as given.
        bitField0_ |= 0x00000020;
        rtt_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 rtt = 6;</code>
       */
      public Builder clearRtt() {
        bitField0_ = (bitField0_ & ~0x00000020);
        rtt_ = 0L;
        onChanged();
        return this;
      }

      // optional int64 ipctrace = 7;
      private long ipctrace_ ;
      /**
       * <code>optional int64 ipctrace = 7;</code>
       */
      public boolean hasIpctrace() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional int64 ipctrace = 7;</code>
       */
      public long getIpctrace() {
        return ipctrace_;
      }
      /**
       * <code>optional int64 ipctrace = 7;</code>
       */
      public Builder setIpctrace(long value) {
        // Sets bit 0x40 and stores the value.
        bitField0_ |= 0x00000040;
        ipctrace_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 ipctrace = 7;</code>
       */
      public Builder clearIpctrace() {
        bitField0_ = (bitField0_ & ~0x00000040);
        ipctrace_ = 0L;
        onChanged();
        return this;
      }

      // optional int32 clientQueueSize = 8;
      private int clientQueueSize_ ;
      /**
       * <code>optional int32 clientQueueSize = 8;</code>
       */
      public boolean hasClientQueueSize() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional int32 clientQueueSize = 8;</code>
       */
      public int getClientQueueSize() {
        return clientQueueSize_;
      }
      /**
       * <code>optional int32 clientQueueSize = 8;</code>
       */
      public Builder setClientQueueSize(int value) {
        // Sets bit 0x80, the last bit this type uses.
        bitField0_ |= 0x00000080;
        clientQueueSize_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 clientQueueSize = 8;</code>
       */
      public Builder clearClientQueueSize() {
        // Clears bit 0x80 and zeroes the value.
        bitField0_ = (bitField0_ & ~0x00000080);
        clientQueueSize_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:EasyTraceInfo)
    }

    static {
      // Builds the zero-valued default instance once at class load.
      defaultInstance = new EasyTraceInfo(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:EasyTraceInfo)
  }

  /**
   * Read-only view shared by EasyRpcMsgHeader and its Builder; method and clientId are readable as
   * String or as bytes, while token and extheader are bytes only.
   */
  public interface EasyRpcMsgHeaderOrBuilder extends
      MessageOrBuilder {

    // optional string method = 1;
    /**
     * <code>optional string method = 1;</code>
     */
    boolean hasMethod();
    /**
     * <code>optional string method = 1;</code>
     */
    String getMethod();
    /**
     * <code>optional string method = 1;</code>
     */
    ByteString
        getMethodBytes();

    // optional bytes token = 2;
    /**
     * <code>optional bytes token = 2;</code>
     */
    boolean hasToken();
    /**
     * <code>optional bytes token = 2;</code>
     */
    ByteString getToken();

    // optional bool enableTrace = 3;
    /**
     * <code>optional bool enableTrace = 3;</code>
     */
    boolean hasEnableTrace();
    /**
     * <code>optional bool enableTrace = 3;</code>
     */
    boolean getEnableTrace();

    // optional int64 ipcTraceId = 4;
    /**
     * <code>optional int64 ipcTraceId = 4;</code>
     */
    boolean hasIpcTraceId();
    /**
     * <code>optional int64 ipcTraceId = 4;</code>
     */
    long getIpcTraceId();

    // optional int32 timeout = 5 [default = 0];
    /**
     * <code>optional int32 timeout = 5 [default = 0];</code>
     */
    boolean hasTimeout();
    /**
     * <code>optional int32 timeout = 5 [default = 0];</code>
     */
    int getTimeout();

    // optional string clientId = 6;
    /**
     * <code>optional string clientId = 6;</code>
     */
    boolean hasClientId();
    /**
     * <code>optional string clientId = 6;</code>
     */
    String getClientId();
    /**
     * <code>optional string clientId = 6;</code>
     */
    ByteString
        getClientIdBytes();

    // optional int32 group = 7 [default = 0];
    /**
     * <code>optional int32 group = 7 [default = 0];</code>
     */
    boolean hasGroup();
    /**
     * <code>optional int32 group = 7 [default = 0];</code>
     */
    int getGroup();

    // optional bytes extheader = 8;
    /**
     * <code>optional bytes extheader = 8;</code>
     */
    boolean hasExtheader();
    /**
     * <code>optional bytes extheader = 8;</code>
     */
    ByteString getExtheader();
  }
  /**
   * Protobuf type {@code EasyRpcMsgHeader}
   *
   * <pre>
   * header struct defination
   * </pre>
   */
  public static final class EasyRpcMsgHeader extends
      GeneratedMessage
      implements EasyRpcMsgHeaderOrBuilder {
    // Use EasyRpcMsgHeader.newBuilder() to construct.
    private EasyRpcMsgHeader(GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial; carries the builder's unknown fields into the message.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Only for defaultInstance: empty unknown fields and all presence bits clear.
     */
    private EasyRpcMsgHeader(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared immutable default header, compared by identity in Builder.mergeFrom.
     */
    private static final EasyRpcMsgHeader defaultInstance;
    public static EasyRpcMsgHeader getDefaultInstance() {
      return defaultInstance;
    }

    public EasyRpcMsgHeader getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tags mix wire types. method, token, clientId and extheader are length-delimited, arriving as
     * tags 10, 18, 50 and 66; enableTrace, ipcTraceId, timeout and group are varints, arriving as
     * 24, 32, 40 and 56.
     */
    private EasyRpcMsgHeader(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults first: empty strings and bytes, false, and zeros, all with their bits clear.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // End of input ends the loop normally.
            case 0:
              done = true;
              break;
            default: {
              // Unknown numbers or mismatched wire types are kept as unknown fields; an end-group
              // tag stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              // Stored as raw bytes; getMethod decodes and caches the String later.
              method_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              // Kept as bytes with no String view; a repeated occurrence replaces the earlier
              // value.
              token_ = input.readBytes();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              // Any non-zero varint reads as true.
              enableTrace_ = input.readBool();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              // A negative id arrives as a ten-byte varint and is read back as the same long.
              ipcTraceId_ = input.readInt64();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              // Read as int32, with 0 also being the declared default.
              timeout_ = input.readInt32();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              // Stored as raw bytes like method, decoded lazily by getClientId.
              clientId_ = input.readBytes();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              // Read as int32, default 0.
              group_ = input.readInt32();
              break;
            }
            case 66: {
              bitField0_ |= 0x00000080;
              // The last known field, bit 0x80, kept as raw bytes.
              extheader_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partial header so a builder can keep what was read.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Rewraps other I/O errors with the partial header attached.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on every exit so even a partial header has its unknown fields.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Third message type of the file, set by the outer assigner.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcMsgHeader_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds reflective accessors for the eight names given in the outer assigner on first use.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcMsgHeader_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.Builder.class);
    }

    /**
     * Backs every static parse overload of the header.
     */
    public static Parser<EasyRpcMsgHeader> PARSER =
        new AbstractParser<EasyRpcMsgHeader>() {
      public EasyRpcMsgHeader parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new EasyRpcMsgHeader(input, extensionRegistry);
      }
    };

    @Override
    public Parser<EasyRpcMsgHeader> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits in field-number order: 0x01 method, 0x02 token, 0x04 enableTrace, 0x08
     * ipcTraceId, 0x10 timeout, 0x20 clientId, 0x40 group, 0x80 extheader.
     */
    private int bitField0_;
    // optional string method = 1;
    public static final int METHOD_FIELD_NUMBER = 1;
    /**
     * Holds a String or a ByteString, switched and cached by the two getters below.
     */
    private Object method_;
    /**
     * <code>optional string method = 1;</code>
     */
    public boolean hasMethod() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional string method = 1;</code>
     */
    public String getMethod() {
      // Decodes the bytes as UTF-8 and caches the String only when the bytes are valid UTF-8;
      // otherwise each call decodes again and the original bytes stay in place.
      Object ref = method_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          method_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string method = 1;</code>
     */
    public ByteString
        getMethodBytes() {
      // Caches the UTF-8 encoding so writeTo and getSerializedSize, which both call this, encode
      // only once.
      Object ref = method_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        method_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional bytes token = 2;
    public static final int TOKEN_FIELD_NUMBER = 2;
    /**
     * Raw bytes returned as stored, with no String conversion.
     */
    private ByteString token_;
    /**
     * <code>optional bytes token = 2;</code>
     */
    public boolean hasToken() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional bytes token = 2;</code>
     */
    public ByteString getToken() {
      return token_;
    }

    // optional bool enableTrace = 3;
    public static final int ENABLETRACE_FIELD_NUMBER = 3;
    /**
     * Meaningful only together with hasEnableTrace: false is also the value when the field is
     * absent.
     */
    private boolean enableTrace_;
    /**
     * <code>optional bool enableTrace = 3;</code>
     */
    public boolean hasEnableTrace() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional bool enableTrace = 3;</code>
     */
    public boolean getEnableTrace() {
      return enableTrace_;
    }

    // optional int64 ipcTraceId = 4;
    public static final int IPCTRACEID_FIELD_NUMBER = 4;
    private long ipcTraceId_;
    /**
     * <code>optional int64 ipcTraceId = 4;</code>
     */
    public boolean hasIpcTraceId() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional int64 ipcTraceId = 4;</code>
     */
    public long getIpcTraceId() {
      return ipcTraceId_;
    }

    // optional int32 timeout = 5 [default = 0];
    public static final int TIMEOUT_FIELD_NUMBER = 5;
    /**
     * The declared default is 0, matching initFields, so hasTimeout is the only way to tell an
     * explicit 0 from an absent value.
     */
    private int timeout_;
    /**
     * <code>optional int32 timeout = 5 [default = 0];</code>
     */
    public boolean hasTimeout() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional int32 timeout = 5 [default = 0];</code>
     */
    public int getTimeout() {
      return timeout_;
    }

    // optional string clientId = 6;
    public static final int CLIENTID_FIELD_NUMBER = 6;
    /**
     * Holds a String or a ByteString, like method_.
     */
    private Object clientId_;
    /**
     * <code>optional string clientId = 6;</code>
     */
    public boolean hasClientId() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional string clientId = 6;</code>
     */
    public String getClientId() {
      // Same lazy decoding as getMethod: the String is cached only when the bytes are valid UTF-8.
      Object ref = clientId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          clientId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string clientId = 6;</code>
     */
    public ByteString
        getClientIdBytes() {
      // Caches the UTF-8 bytes in place of the String.
      Object ref = clientId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        clientId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional int32 group = 7 [default = 0];
    public static final int GROUP_FIELD_NUMBER = 7;
    /**
     * Defaults to 0, so hasGroup separates an explicit 0 from an absent field.
     */
    private int group_;
    /**
     * <code>optional int32 group = 7 [default = 0];</code>
     */
    public boolean hasGroup() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional int32 group = 7 [default = 0];</code>
     */
    public int getGroup() {
      return group_;
    }

    // optional bytes extheader = 8;
    public static final int EXTHEADER_FIELD_NUMBER = 8;
    /**
     * Raw bytes with no String view, defaulting to ByteString.EMPTY.
     */
    private ByteString extheader_;
    /**
     * <code>optional bytes extheader = 8;</code>
     */
    public boolean hasExtheader() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional bytes extheader = 8;</code>
     */
    public ByteString getExtheader() {
      return extheader_;
    }

    /**
     * Defaults applied to the default instance and before parsing; bytes fields start as
     * ByteString.EMPTY, not null.
     */
    private void initFields() {
      method_ = "";
      token_ = ByteString.EMPTY;
      enableTrace_ = false;
      ipcTraceId_ = 0L;
      timeout_ = 0;
      clientId_ = "";
      group_ = 0;
      extheader_ = ByteString.EMPTY;
    }
    /**
     * Cached isInitialized answer, -1 until first computed.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Memoizes the size, then writes the set fields in number order, string fields through their
      // byte getters, then the unknown fields.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getMethodBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, token_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBool(3, enableTrace_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt64(4, ipcTraceId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeInt32(5, timeout_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getClientIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeInt32(7, group_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, extheader_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until computed; the header does not change after build, so the cached size stays valid.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // For a header with method "Ping" and timeout 3000 set, the size is 9: 1 tag + 1 length + 4
      // bytes for the method, plus 1 tag + 2 varint bytes for the timeout, since 3000 needs twelve
      // bits.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getMethodBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, token_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBoolSize(3, enableTrace_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeInt64Size(4, ipcTraceId_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeInt32Size(5, timeout_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(6, getClientIdBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += CodedOutputStream
          .computeInt32Size(7, group_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += CodedOutputStream
          .computeBytesSize(8, extheader_);
      }
      // Unknown fields are counted because writeTo writes them.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization is delegated to the superclass's replacement object.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Static parse overloads, each delegating to PARSER.
     */
    public static EasyRpcMsgHeader parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyRpcMsgHeader parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyRpcMsgHeader parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyRpcMsgHeader parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyRpcMsgHeader parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyRpcMsgHeader parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a length-prefixed header from the stream; returns null when the stream has already
     * ended.
     */
    public static EasyRpcMsgHeader parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EasyRpcMsgHeader parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static EasyRpcMsgHeader parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyRpcMsgHeader parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Empty header builder with defaults and no bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Builder starting from the prototype's set fields and unknown fields.
     */
    public static Builder newBuilder(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder linked to a parent builder notified on change.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code EasyRpcMsgHeader}
     *
     * <pre>
     * header struct defination
     * </pre>
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeaderOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcMsgHeader_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcMsgHeader_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.Builder.class);
      }

      // Construct using shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Empty branch, as the header has no message-typed fields.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets all eight fields to their defaults and clears all eight bits in field order.
       */
      public Builder clear() {
        super.clear();
        method_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        token_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        enableTrace_ = false;
        bitField0_ = (bitField0_ & ~0x00000004);
        ipcTraceId_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        timeout_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        clientId_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        group_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        extheader_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000080);
        return this;
      }

      /**
       * Copies via buildPartial into a fresh builder without a parent.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcMsgHeader_descriptor;
      }

      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader getDefaultInstanceForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.getDefaultInstance();
      }

      /**
       * The check cannot fail for this type, so build equals buildPartial.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader build() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value but transfers only the set bits, so unset fields reach the header with
       * default values and are not written.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader buildPartial() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader result = new shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.method_ = method_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.token_ = token_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.enableTrace_ = enableTrace_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.ipcTraceId_ = ipcTraceId_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.timeout_ = timeout_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.clientId_ = clientId_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.group_ = group_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.extheader_ = extheader_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed merge for headers, reflective merge through the superclass for other message types.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader) {
          return mergeFrom((shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader other) {
        // Merging the default instance is skipped by identity.
        if (other == shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader.getDefaultInstance()) return this;
        if (other.hasMethod()) {
          bitField0_ |= 0x00000001;
          // Copies the raw String or ByteString reference, avoiding any UTF-8 conversion during
          // the merge.
          method_ = other.method_;
          onChanged();
        }
        if (other.hasToken()) {
          // token and extheader are copied by reference to the same ByteString; ByteString is
          // immutable, so both sides see the same unchanging bytes.
          setToken(other.getToken());
        }
        if (other.hasEnableTrace()) {
          setEnableTrace(other.getEnableTrace());
        }
        if (other.hasIpcTraceId()) {
          setIpcTraceId(other.getIpcTraceId());
        }
        if (other.hasTimeout()) {
          setTimeout(other.getTimeout());
        }
        if (other.hasClientId()) {
          bitField0_ |= 0x00000020;
          // Raw reference copy for clientId, as for method.
          clientId_ = other.clientId_;
          onChanged();
        }
        if (other.hasGroup()) {
          setGroup(other.getGroup());
        }
        if (other.hasExtheader()) {
          setExtheader(other.getExtheader());
        }
        // Unknown fields from both sides are combined.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * No required fields, so always true.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a header and merges it; on failure the partial header is merged first and the
       * exception then rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcMsgHeader) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence bits with the message's layout.
       */
      private int bitField0_;

      // optional string method = 1;
      private Object method_ = "";
      /**
       * <code>optional string method = 1;</code>
       */
      public boolean hasMethod() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional string method = 1;</code>
       */
      public String getMethod() {
        // Caches the decoded String without a UTF-8 validity check, so later calls to
        // getMethodBytes re-encode that String rather than returning the original bytes.
        Object ref = method_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          method_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string method = 1;</code>
       */
      public ByteString
          getMethodBytes() {
        // Replaces a cached String with its UTF-8 bytes.
        Object ref = method_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          method_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string method = 1;</code>
       */
      public Builder setMethod(
          String value) {
        // Null is rejected with NullPointerException; clearMethod unsets the field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        method_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string method = 1;</code>
       */
      public Builder clearMethod() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Restores the default instance's method, the empty string.
        method_ = getDefaultInstance().getMethod();
        onChanged();
        return this;
      }
      /**
       * <code>optional string method = 1;</code>
       */
      public Builder setMethodBytes(
          ByteString value) {
        // Stores the bytes unchecked; decoding happens in getMethod.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        method_ = value;
        onChanged();
        return this;
      }

      // optional bytes token = 2;
      private ByteString token_ = ByteString.EMPTY;
      /**
       * <code>optional bytes token = 2;</code>
       */
      public boolean hasToken() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional bytes token = 2;</code>
       */
      public ByteString getToken() {
        return token_;
      }
      /**
       * <code>optional bytes token = 2;</code>
       */
      public Builder setToken(ByteString value) {
        // Null is rejected; an empty ByteString is accepted and still marks token as present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        token_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes token = 2;</code>
       */
      public Builder clearToken() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's token, ByteString.EMPTY.
        token_ = getDefaultInstance().getToken();
        onChanged();
        return this;
      }

      // optional bool enableTrace = 3;
      private boolean enableTrace_ ;
      /**
       * <code>optional bool enableTrace = 3;</code>
       */
      public boolean hasEnableTrace() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional bool enableTrace = 3;</code>
       */
      public boolean getEnableTrace() {
        return enableTrace_;
      }
      /**
       * <code>optional bool enableTrace = 3;</code>
       */
      public Builder setEnableTrace(boolean value) {
        // Setting false still marks the field present, so false is written explicitly and
        // hasEnableTrace returns true.
        bitField0_ |= 0x00000004;
        enableTrace_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool enableTrace = 3;</code>
       */
      public Builder clearEnableTrace() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Clears the bit so the flag is omitted from the output.
        enableTrace_ = false;
        onChanged();
        return this;
      }

      // optional int64 ipcTraceId = 4;
      private long ipcTraceId_ ;
      /**
       * <code>optional int64 ipcTraceId = 4;</code>
       */
      public boolean hasIpcTraceId() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional int64 ipcTraceId = 4;</code>
       */
      public long getIpcTraceId() {
        return ipcTraceId_;
      }
      /**
       * <code>optional int64 ipcTraceId = 4;</code>
       */
      public Builder setIpcTraceId(long value) {
        // Any long is accepted; negative ids take ten varint bytes on the wire.
        bitField0_ |= 0x00000008;
        ipcTraceId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int64 ipcTraceId = 4;</code>
       */
      public Builder clearIpcTraceId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        ipcTraceId_ = 0L;
        onChanged();
        return this;
      }

      // optional int32 timeout = 5 [default = 0];
      private int timeout_ ;
      /**
       * <code>optional int32 timeout = 5 [default = 0];</code>
       */
      public boolean hasTimeout() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional int32 timeout = 5 [default = 0];</code>
       */
      public int getTimeout() {
        return timeout_;
      }
      /**
       * <code>optional int32 timeout = 5 [default = 0];</code>
       */
      public Builder setTimeout(int value) {
        // Any int is accepted and marks timeout as present, even 0.
        bitField0_ |= 0x00000010;
        timeout_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 timeout = 5 [default = 0];</code>
       */
      public Builder clearTimeout() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Unsets timeout and puts back the default 0.
        timeout_ = 0;
        onChanged();
        return this;
      }

      // optional string clientId = 6;
      private Object clientId_ = "";
      /**
       * <code>optional string clientId = 6;</code>
       */
      public boolean hasClientId() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional string clientId = 6;</code>
       */
      public String getClientId() {
        Object ref = clientId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          clientId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string clientId = 6;</code>
       */
      public ByteString
          getClientIdBytes() {
        Object ref = clientId_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          clientId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * <code>optional string clientId = 6;</code>
       */
      public Builder setClientId(
          String value) {
        // Null is rejected with NullPointerException; clearClientId unsets the field.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        clientId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string clientId = 6;</code>
       */
      public Builder clearClientId() {
        bitField0_ = (bitField0_ & ~0x00000020);
        // Restores the default instance's clientId, the empty string.
        clientId_ = getDefaultInstance().getClientId();
        onChanged();
        return this;
      }
      /**
       * <code>optional string clientId = 6;</code>
       */
      public Builder setClientIdBytes(
          ByteString value) {
        // Stores the bytes without UTF-8 validation.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        clientId_ = value;
        onChanged();
        return this;
      }

      // optional int32 group = 7 [default = 0];
      private int group_ ;
      /**
       * <code>optional int32 group = 7 [default = 0];</code>
       */
      public boolean hasGroup() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional int32 group = 7 [default = 0];</code>
       */
      public int getGroup() {
        return group_;
      }
      /**
       * <code>optional int32 group = 7 [default = 0];</code>
       */
      public Builder setGroup(int value) {
        // Any int is accepted and the field is marked present.
        bitField0_ |= 0x00000040;
        group_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 group = 7 [default = 0];</code>
       */
      public Builder clearGroup() {
        bitField0_ = (bitField0_ & ~0x00000040);
        group_ = 0;
        onChanged();
        return this;
      }

      // optional bytes extheader = 8;
      private ByteString extheader_ = ByteString.EMPTY;
      /**
       * <code>optional bytes extheader = 8;</code>
       */
      public boolean hasExtheader() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional bytes extheader = 8;</code>
       */
      public ByteString getExtheader() {
        return extheader_;
      }
      /**
       * <code>optional bytes extheader = 8;</code>
       */
      public Builder setExtheader(ByteString value) {
        // Null is rejected; the ByteString is stored by reference.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        extheader_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes extheader = 8;</code>
       */
      public Builder clearExtheader() {
        bitField0_ = (bitField0_ & ~0x00000080);
        // Resets to ByteString.EMPTY from the default instance and clears bit 0x80.
        extheader_ = getDefaultInstance().getExtheader();
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:EasyRpcMsgHeader)
    }

    static {
      // Creates the default header once at class load.
      defaultInstance = new EasyRpcMsgHeader(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:EasyRpcMsgHeader)
  }

  /**
   * Read-only view shared by EasyRpcPingQuery and its Builder: an unsigned 64-bit id and a bytes
   * name.
   */
  public interface EasyRpcPingQueryOrBuilder extends
      MessageOrBuilder {
    // optional uint64 id = 1;
    /**
     * <code>optional uint64 id = 1;</code>
     */
    boolean hasId();
    /**
     * <code>optional uint64 id = 1;</code>
     */
    long getId();

    // optional bytes name = 2;
    /**
     * <code>optional bytes name = 2;</code>
     */
    boolean hasName();
    /**
     * <code>optional bytes name = 2;</code>
     */
    ByteString getName();
  }
  /**
   * Protobuf type {@code EasyRpcPingQuery}
   *
   * <pre>
   * body struct defiantion;
   * </pre>
   */
  public static final class EasyRpcPingQuery extends
      GeneratedMessage
      implements EasyRpcPingQueryOrBuilder {
    // Use EasyRpcPingQuery.newBuilder() to construct.
    private EasyRpcPingQuery(GeneratedMessage.Builder<?> builder) {
      // Used by buildPartial; unknown fields come over from the builder.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Only for defaultInstance, with no presence bits set.
     */
    private EasyRpcPingQuery(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared default ping query; the ping service returns it as both request and response
     * prototype.
     */
    private static final EasyRpcPingQuery defaultInstance;
    public static EasyRpcPingQuery getDefaultInstance() {
      return defaultInstance;
    }

    public EasyRpcPingQuery getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * id is field 1 with varint type, tag 8; name is field 2 with length-delimited type, tag 18.
     */
    private EasyRpcPingQuery(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Defaults first: id 0 and an empty name.
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input.
            case 0:
              done = true;
              break;
            default: {
              // Unknown or mismatched tags are kept as unknown fields; an end-group tag ends the
              // loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              bitField0_ |= 0x00000001;
              // uint64 is read as a raw 64-bit pattern into a long, so values of 2^63 or more
              // appear negative in Java; getId returns that same pattern.
              id_ = input.readUInt64();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              // Name bytes are kept as they are, with no text decoding.
              name_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Partial query attached for Builder.mergeFrom.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors become InvalidProtocolBufferException with the partial query.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on every exit so the unknown fields are always built.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // Fourth message type of the file, set by the outer assigner.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcPingQuery_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds accessors for the names Id and Name on first use.
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcPingQuery_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.Builder.class);
    }

    /**
     * Backs every static parse overload of the ping query.
     */
    public static Parser<EasyRpcPingQuery> PARSER =
        new AbstractParser<EasyRpcPingQuery>() {
      public EasyRpcPingQuery parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new EasyRpcPingQuery(input, extensionRegistry);
      }
    };

    @Override
    public Parser<EasyRpcPingQuery> getParserForType() {
      return PARSER;
    }

    /**
     * 0x1 marks id present and 0x2 marks name present.
     */
    private int bitField0_;
    // optional uint64 id = 1;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Unsigned on the wire, but held in a signed long.
     */
    private long id_;
    /**
     * <code>optional uint64 id = 1;</code>
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional uint64 id = 1;</code>
     */
    public long getId() {
      return id_;
    }

    // optional bytes name = 2;
    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Raw bytes, ByteString.EMPTY by default.
     */
    private ByteString name_;
    /**
     * <code>optional bytes name = 2;</code>
     */
    public boolean hasName() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional bytes name = 2;</code>
     */
    public ByteString getName() {
      return name_;
    }

    /**
     * Defaults for the default instance and for parsing.
     */
    private void initFields() {
      id_ = 0L;
      name_ = ByteString.EMPTY;
    }
    /**
     * Cached isInitialized answer, -1 until computed.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Memoizes the size, writes id and then name if set, then the unknown fields.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt64(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, name_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until the first size computation.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // With id = 1 and a three-byte name, the size is 7: 1 tag + 1 varint byte for id, and 1 tag
      // + 1 length + 3 bytes for name. An id of 2^63 or more takes ten varint bytes.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeUInt64Size(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, name_);
      }
      // Unknown fields are counted as they are written too.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Java serialization is delegated to the superclass's replacement object.
     */
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Static parse overloads, each forwarding to PARSER.
     */
    public static EasyRpcPingQuery parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyRpcPingQuery parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyRpcPingQuery parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EasyRpcPingQuery parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static EasyRpcPingQuery parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyRpcPingQuery parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads one length-prefixed query; returns null when the stream has already ended.
     */
    public static EasyRpcPingQuery parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EasyRpcPingQuery parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static EasyRpcPingQuery parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static EasyRpcPingQuery parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Empty builder with id 0, empty name and no bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Builder pre-filled from the prototype's set fields.
     */
    public static Builder newBuilder(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder linked to a parent builder.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code EasyRpcPingQuery}
     *
     * <pre>
     * body struct defiantion;
     * </pre>
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQueryOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcPingQuery_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcPingQuery_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.class, shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.Builder.class);
      }

      // Construct using shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Empty branch, as there are no message-typed fields.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Zeroes id, empties name, and clears both bits.
       */
      public Builder clear() {
        super.clear();
        id_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000001);
        name_ = ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      /**
       * Copies via buildPartial into a new builder without a parent.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.internal_static_EasyRpcPingQuery_descriptor;
      }

      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery getDefaultInstanceForType() {
        return shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.getDefaultInstance();
      }

      /**
       * The check cannot fail here, so build equals buildPartial.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery build() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies both values but only the set bits, so an unset field is not written by the built
       * query.
       */
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery buildPartial() {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery result = new shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.id_ = id_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.name_ = name_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed merge for ping queries, reflective merge through the superclass for other messages.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery) {
          return mergeFrom((shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery other) {
        // Merging the default instance is skipped by identity.
        if (other == shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.getDefaultInstance()) return this;
        // Set fields of other overwrite this builder's values through the setters; unset ones are
        // left alone.
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        // Unknown fields from both sides are combined.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * No required fields, so always true.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses and merges; on failure the partial query is merged before the exception is
       * rethrown.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence bits: 0x1 id, 0x2 name.
       */
      private int bitField0_;

      // optional uint64 id = 1;
      private long id_ ;
      /**
       * <code>optional uint64 id = 1;</code>
       */
      public boolean hasId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional uint64 id = 1;</code>
       */
      public long getId() {
        return id_;
      }
      /**
       * <code>optional uint64 id = 1;</code>
       */
      public Builder setId(long value) {
        // A negative long is stored unchanged and written as its unsigned 64-bit pattern.
        bitField0_ |= 0x00000001;
        id_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 id = 1;</code>
       */
      public Builder clearId() {
        // Clears bit 0x1 and resets id to 0.
        bitField0_ = (bitField0_ & ~0x00000001);
        id_ = 0L;
        onChanged();
        return this;
      }

      // optional bytes name = 2;
      private ByteString name_ = ByteString.EMPTY;
      /**
       * <code>optional bytes name = 2;</code>
       */
      public boolean hasName() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional bytes name = 2;</code>
       */
      public ByteString getName() {
        return name_;
      }
      /**
       * <code>optional bytes name = 2;</code>
       */
      public Builder setName(ByteString value) {
        // Null is rejected; an empty ByteString still marks the name present.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes name = 2;</code>
       */
      public Builder clearName() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Resets to the default instance's name, ByteString.EMPTY.
        name_ = getDefaultInstance().getName();
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:EasyRpcPingQuery)
    }

    static {
      // Creates the default ping query once at class load.
      defaultInstance = new EasyRpcPingQuery(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:EasyRpcPingQuery)
  }

  /**
   * Protobuf service {@code EasyRpcPing}
   */
  public static abstract class EasyRpcPing
      implements Service {
    /**
     * Subclasses implement query; callMethod then routes descriptor-based calls to it, and Stub is
     * the subclass that forwards calls over a channel.
     */
    protected EasyRpcPing() {}

    /**
     * Plain callback-style contract for the ping call, used by newReflectiveService and
     * implemented by Stub.
     */
    public interface Interface {
      /**
       * <code>rpc Query(.EasyRpcPingQuery) returns (.EasyRpcPingQuery);</code>
       */
      public abstract void query(
          RpcController controller,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request,
          RpcCallback<shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery> done);

    }

    /**
     * Adapts an Interface implementation into a Service by forwarding query, so descriptor-driven
     * dispatch through callMethod reaches it.
     */
    public static Service newReflectiveService(
        final Interface impl) {
      return new EasyRpcPing() {
        @Override
        public  void query(
            RpcController controller,
            shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request,
            RpcCallback<shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery> done) {
          impl.query(controller, request, done);
        }

      };
    }

    /**
     * Wraps a BlockingInterface so a blocking caller can dispatch by method descriptor and get the
     * reply as the return value.
     */
    public static BlockingService
        newReflectiveBlockingService(final BlockingInterface impl) {
      return new BlockingService() {
        public final Descriptors.ServiceDescriptor
            getDescriptorForType() {
          return getDescriptor();
        }

        public final Message callBlockingMethod(
            Descriptors.MethodDescriptor method,
            RpcController controller,
            Message request)
            throws ServiceException {
          // Identity check against this service's descriptor; a method from any other service is
          // rejected before the index is used.
          if (method.getService() != getDescriptor()) {
            throw new IllegalArgumentException(
              "Service.callBlockingMethod() given method descriptor for " +
              "wrong service type.");
          }
          // The service has one method, so index 0 is query; no other index can come from this
          // service's descriptor, so other values are treated as unreachable.
          switch(method.getIndex()) {
            case 0:
              // The request is cast without a check; a message of another type here throws
              // ClassCastException.
              return impl.query(controller, (EasyRpcPingQuery)request);
            default:
              throw new AssertionError("Can't get here.");
          }
        }

        public final Message
            getRequestPrototype(
            Descriptors.MethodDescriptor method) {
          if (method.getService() != getDescriptor()) {
            throw new IllegalArgumentException(
              "Service.getRequestPrototype() given method " +
              "descriptor for wrong service type.");
          }
          switch(method.getIndex()) {
            case 0:
              // Request and response are both EasyRpcPingQuery, so both prototype lookups return
              // its default instance.
              return EasyRpcPingQuery.getDefaultInstance();
            default:
              throw new AssertionError("Can't get here.");
          }
        }

        public final Message
            getResponsePrototype(
            Descriptors.MethodDescriptor method) {
          if (method.getService() != getDescriptor()) {
            throw new IllegalArgumentException(
              "Service.getResponsePrototype() given method " +
              "descriptor for wrong service type.");
          }
          switch(method.getIndex()) {
            case 0:
              return EasyRpcPingQuery.getDefaultInstance();
            default:
              throw new AssertionError("Can't get here.");
          }
        }

      };
    }

    /**
     * <code>rpc Query(.EasyRpcPingQuery) returns (.EasyRpcPingQuery);</code>
     */
    public abstract void query(
        RpcController controller,
        shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request,
        RpcCallback<shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery> done);

    /**
     * The ping service is the first service of the file descriptor, so this needs the outer static
     * block to have run.
     */
    public static final
        Descriptors.ServiceDescriptor
        getDescriptor() {
      return shaded.store.client.com.alibaba.erpc.ProtoMsg.getDescriptor().getServices().get(0);
    }
    public final Descriptors.ServiceDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }

    /**
     * Checks that the method belongs to this service, casts the request, and specializes the
     * untyped callback so query's typed callback hands its result to done.
     */
    public final void callMethod(
        Descriptors.MethodDescriptor method,
        RpcController controller,
        Message request,
        RpcCallback<
          Message> done) {
      if (method.getService() != getDescriptor()) {
        throw new IllegalArgumentException(
          "Service.callMethod() given method descriptor for wrong " +
          "service type.");
      }
      switch(method.getIndex()) {
        case 0:
          this.query(controller, (EasyRpcPingQuery)request,
            RpcUtil.<EasyRpcPingQuery>specializeCallback(
              done));
          return;
        default:
          throw new AssertionError("Can't get here.");
      }
    }

    /**
     * Tells a server which message type to parse the incoming request into; the only method takes
     * an EasyRpcPingQuery.
     */
    public final Message
        getRequestPrototype(
        Descriptors.MethodDescriptor method) {
      if (method.getService() != getDescriptor()) {
        throw new IllegalArgumentException(
          "Service.getRequestPrototype() given method " +
          "descriptor for wrong service type.");
      }
      switch(method.getIndex()) {
        case 0:
          return EasyRpcPingQuery.getDefaultInstance();
        default:
          throw new AssertionError("Can't get here.");
      }
    }

    /**
     * Tells a client which message type to parse the reply into; the only method returns an
     * EasyRpcPingQuery.
     */
    public final Message
        getResponsePrototype(
        Descriptors.MethodDescriptor method) {
      if (method.getService() != getDescriptor()) {
        throw new IllegalArgumentException(
          "Service.getResponsePrototype() given method " +
          "descriptor for wrong service type.");
      }
      switch(method.getIndex()) {
        case 0:
          return EasyRpcPingQuery.getDefaultInstance();
        default:
          throw new AssertionError("Can't get here.");
      }
    }

    /**
     * Creates a stub that sends every call over the given channel; the channel is not checked for
     * null.
     */
    public static Stub newStub(
        RpcChannel channel) {
      return new Stub(channel);
    }

    /**
     * Client-side service whose query sends the call through its channel instead of handling it
     * locally.
     */
    public static final class Stub extends shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPing implements Interface {
      private Stub(RpcChannel channel) {
        this.channel = channel;
      }

      private final RpcChannel channel;

      public RpcChannel getChannel() {
        return channel;
      }

      /**
       * Calls the channel with method descriptor 0 and the default EasyRpcPingQuery as the
       * response prototype; generalizeCallback wraps done so the channel's untyped result is
       * turned into an EasyRpcPingQuery before done receives it.
       */
      public  void query(
          RpcController controller,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request,
          RpcCallback<shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery> done) {
        channel.callMethod(
          getDescriptor().getMethods().get(0),
          controller,
          request,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.getDefaultInstance(),
          RpcUtil.generalizeCallback(
            done,
            shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.class,
            shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.getDefaultInstance()));
      }
    }

    /**
     * Creates a blocking stub over the given channel, returned through BlockingInterface.
     */
    public static BlockingInterface newBlockingStub(
        BlockingRpcChannel channel) {
      return new BlockingStub(channel);
    }

    /**
     * Blocking form of the ping call: the reply is the return value, and failures arrive as
     * ServiceException.
     */
    public interface BlockingInterface {
      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery query(
          RpcController controller,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request)
          throws ServiceException;
    }

    /**
     * Private implementation of BlockingInterface that forwards each call to its channel.
     */
    private static final class BlockingStub implements BlockingInterface {
      private BlockingStub(BlockingRpcChannel channel) {
        this.channel = channel;
      }

      private final BlockingRpcChannel channel;

      public shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery query(
          RpcController controller,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery request)
          throws ServiceException {
        // Blocks on the channel call and casts the reply to EasyRpcPingQuery, relying on the
        // channel to build it from the response prototype passed as the last argument.
        return (shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery) channel.callBlockingMethod(
          getDescriptor().getMethods().get(0),
          controller,
          request,
          shaded.store.client.com.alibaba.erpc.ProtoMsg.EasyRpcPingQuery.getDefaultInstance());
      }

    }

    // @@protoc_insertion_point(class_scope:EasyRpcPing)
  }

  /**
   * Number 1001 on ServiceOptions. The extension object gets its descriptor only when internalInit
   * runs in the static block, and parsed options carry its value only when it was added to the
   * registry through registerAllExtensions.
   */
  public static final int GLOBAL_SERVICE_EID_FIELD_NUMBER = 1001;
  /**
   * <code>extend .google.protobuf.ServiceOptions { ... }</code>
   */
  public static final
    GeneratedMessage.GeneratedExtension<
      DescriptorProtos.ServiceOptions,
      Integer> globalServiceEid =
  GeneratedMessage.newFileScopedGeneratedExtension(
              Integer.class,
              null); // required uint32 global_service_eid = 1001;
  /**
   * Shares the number 1001 with the service extension without a clash, because it extends
   * MethodOptions, a different message type.
   */
  public static final int LOCAL_METHOD_EID_FIELD_NUMBER = 1001;
  /**
   * <code>extend .google.protobuf.MethodOptions { ... }</code>
   */
  public static final
    GeneratedMessage.GeneratedExtension<
      DescriptorProtos.MethodOptions,
      Integer> localMethodEid =
  GeneratedMessage.newFileScopedGeneratedExtension(
              Integer.class,
              null); // required uint32 local_method_eid = 1001;
  /**
   * Second method option, number 1002, holding a String value.
   */
  public static final int THREAD_POOL_NAME_FIELD_NUMBER = 1002;
  /**
   * <code>extend .google.protobuf.MethodOptions { ... }</code>
   */
  public static final
    GeneratedMessage.GeneratedExtension<
      DescriptorProtos.MethodOptions,
      String> threadPoolName =
  GeneratedMessage.newFileScopedGeneratedExtension(
              String.class,
              null); // required string thread_pool_name = 1002;
  /**
   * The descriptor and accessor table statics below are filled by the assigner at class load; each
   * message class reads them through getDescriptor and internalGetFieldAccessorTable.
   */
  private static Descriptors.Descriptor
    internal_static_EasyErrorMsg_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_EasyErrorMsg_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_EasyTraceInfo_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_EasyTraceInfo_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_EasyRpcMsgHeader_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_EasyRpcMsgHeader_fieldAccessorTable;
  private static Descriptors.Descriptor
    internal_static_EasyRpcPingQuery_descriptor;
  private static
    GeneratedMessage.FieldAccessorTable internal_static_EasyRpcPingQuery_fieldAccessorTable;

  /**
   * Returns the file descriptor built in the static block; the enum, messages, service and
   * extensions all look up their own descriptors from it.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // The string pieces are joined and passed unchanged to internalBuildGeneratedFileFrom, which
    // builds the file descriptor from them. The positions of the types and extensions in that
    // descriptor fix the get(0) to get(3) indexes used across this class, so the two must stay in
    // step.
    String[] descriptorData = {
      "\n\014header.proto\032 google/protobuf/descripto" +
      "r.proto\"5\n\014EasyErrorMsg\022\021\n\terror_msg\030\001 \001" +
      "(\t\022\022\n\nerror_code\030\002 \001(\005\"\326\001\n\rEasyTraceInfo" +
      "\022\027\n\017serverQueueSize\030\001 \001(\005\022\031\n\021handleReque" +
      "stTime\030\002 \001(\003\022\037\n\027workItemWaitProcessTime\030" +
      "\003 \001(\003\022\033\n\023workItemProcessTime\030\004 \001(\003\022\033\n\023re" +
      "questOnServerTime\030\005 \001(\003\022\013\n\003rtt\030\006 \001(\003\022\020\n" +
      "\010ipctrace\030\007 \001(\003\022\027\n\017clientQueueSize\030\010 \001(" +
      "\005\"\245\001\n\020EasyRpcMsgHeader\022\016\n\006method\030\001 \001(\t\022\r" +
      "\n\005token\030\002 \001(\014\022\023\n\013enableTrace\030\003 \001(\010\022\022\n\nip" +
      "cTraceId\030\004 \001(\003\022\022\n\007timeout\030\005 \001(\005:\0010\022\020\n\010cl" +
      "ientId\030\006 \001(\t\022\020\n\005group\030\007 \001(\005:\0010\022\021\n\textheade" +
      "r\030\010 \001(\014\",\n\020EasyRpcPingQuery\022\n\n\002id\030\001 \001(\004\022" +
      "\f\n\004name\030\002 \001(\014*\322\005\n\rEasyErrorCode\022\037\n\022ERPC_" +
      "ERROR_VERSION\020\214\374\377\377\377\377\377\377\377\001\022%\n\030ERPC_ERRO" +
      "R_DECODE_HEADER\020\213\374\377\377\377\377\377\377\377\001\022(\n\033ERPC_ERR" +
      "OR_METHOD_NOT_FOUND\020\212\374\377\377\377\377\377\377\377\001\022\"\n\025ERP" +
      "C_ERROR_QUEUE_FULL\020\211\374\377\377\377\377\377\377\377\001\022%\n\030ERPC_E" +
      "RROR_SERVER_CLOSED\020\210\374\377\377\377\377\377\377\377\001\022\023\n\017ERPC_" +
      "ERROR_NONE\020\000\022\026\n\022ERPC_ERROR_UNKNOWN\020\001\022\037\n\033" +
      "ERPC_ERROR_RPCCALL_MISMATCH\020\002\022\026\n\022ERPC_ER" +
      "ROR_TIMEOUT\020\003\022\031\n\025ERPC_ERROR_BAD_PACKET\020\004" +
      "\022 \n\034ERPC_ERROR_CONNECTION_CLOSED\020\005\022\034\n\030ER" +
      "PC_ERROR_DECODE_PACKET\020\006\022\034\n\030ERPC_ERROR_E" +
      "NCODE_PACKET\020\007\022\035\n\031ERPC_ERROR_UNKNOWN_PAC" +
      "KET\020\010\022\032\n\026ERPC_ERROR_POST_PACKET\020\t\022\027\n\023ERP" +
      "C_ERROR_SYN_CALL\020\n\022\032\n\026ERPC_ERROR_NEW_NOT" +
      "HROW\020\013\022\034\n\030ERPC_ERROR_PUSH_WORKITEM\020\014\022\036\n\032" +
      "ERPC_ERROR_INVALID_VERSION\020\r\022\037\n\033ERPC_ERR" +
      "OR_NO_RESPONSE_SENT\020\016\022!\n\035ERPC_ERROR_RESP" +
      "ONSE_TOO_LARGE\020\017\022\032\n\026ERPC_ERROR_APPLICATI" +
      "ON\020e\022\027\n\022ERPC_ERROR_APP_MIN\020\200\0102>\n\013EasyRpcP" +
      "ing\022/\n\005Query\022\021.EasyRpcPingQuery\032\021.EasyRp" +
      "cPingQuery\"\000:<\n\022global_service_eid\022\037.goo" +
      "gle.protobuf.ServiceOptions\030\351\007 \002(\r:9\n\020lo" +
      "cal_method_eid\022\036.google.protobuf.MethodO" +
      "ptions\030\351\007 \002(\r:9\n\020thread_pool_name\022\036.googl" +
      "e.protobuf.MethodOptions\030\352\007 \002(\tB\037\n\020com.a" +
      "libaba.erpcB\010ProtoMsg\210\001\001"
    };
    // Runs once the file descriptor is built and publishes it and every per-type descriptor into
    // the statics above.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Assigned first because the lines below read it back through getDescriptor().
          descriptor = root;
          // Message types are found by position: 0 EasyErrorMsg, 1 EasyTraceInfo, 2
          // EasyRpcMsgHeader and 3 EasyRpcPingQuery.
          internal_static_EasyErrorMsg_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are camel-case field names; the accessor table finds methods such as
          // getErrorMsg and setErrorCode by adding prefixes, so each name must match the accessor
          // method names exactly and follow the descriptor's field order.
          internal_static_EasyErrorMsg_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_EasyErrorMsg_descriptor,
              new String[] { "ErrorMsg", "ErrorCode", });
          internal_static_EasyTraceInfo_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_EasyTraceInfo_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_EasyTraceInfo_descriptor,
              new String[] { "ServerQueueSize", "HandleRequestTime", "WorkItemWaitProcessTime", "WorkItemProcessTime", "RequestOnServerTime", "Rtt", "Ipctrace", "ClientQueueSize", });
          internal_static_EasyRpcMsgHeader_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_EasyRpcMsgHeader_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_EasyRpcMsgHeader_descriptor,
              new String[] { "Method", "Token", "EnableTrace", "IpcTraceId", "Timeout", "ClientId", "Group", "Extheader", });
          internal_static_EasyRpcPingQuery_descriptor =
            getDescriptor().getMessageTypes().get(3);
          internal_static_EasyRpcPingQuery_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_EasyRpcPingQuery_descriptor,
              new String[] { "Id", "Name", });
          // Binds each extension object to its descriptor by position; before this runs the
          // extensions have no descriptor, so registerAllExtensions must not run earlier.
          globalServiceEid.internalInit(descriptor.getExtensions().get(0));
          localMethodEid.internalInit(descriptor.getExtensions().get(1));
          threadPoolName.internalInit(descriptor.getExtensions().get(2));
          // Returning null supplies no extension registry to the descriptor build.
          return null;
        }
      };
    // Builds the file descriptor with the standard descriptor.proto file descriptor as its only
    // dependency, then calls the assigner to publish the result.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          DescriptorProtos.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
