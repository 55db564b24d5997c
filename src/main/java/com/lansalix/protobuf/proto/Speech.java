package com.lansalix.protobuf.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class Speech {
  private Speech() {}
  public interface ToTextReqOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * <pre>
   *接收文本  语言  声音流字节   live_id
   * </pre>
   */
  public  static final class ToTextReq extends
      GeneratedMessageLite<
          ToTextReq, ToTextReq.Builder> implements
      ToTextReqOrBuilder {
    private ToTextReq() {
      lang_ = "";
      byt_ = com.google.protobuf.ByteString.EMPTY;
      liveId_ = "";
    }
    public static final int UID_FIELD_NUMBER = 1;
    private long uid_;
    /**
     * <code>int64 uid = 1;</code>
     * @return The uid.
     */
    public long getUid() {
      return uid_;
    }
    /**
     * <code>int64 uid = 1;</code>
     * @param value The uid to set.
     */
    private void setUid(long value) {
      
      uid_ = value;
    }
    /**
     * <code>int64 uid = 1;</code>
     */
    private void clearUid() {
      
      uid_ = 0L;
    }

    public static final int LANG_FIELD_NUMBER = 2;
    private String lang_;
    /**
     * <pre>
     *语言
     * </pre>
     *
     * <code>string lang = 2;</code>
     * @return The lang.
     */
    public String getLang() {
      return lang_;
    }
    /**
     * <pre>
     *语言
     * </pre>
     *
     * <code>string lang = 2;</code>
     * @return The bytes for lang.
     */
    public com.google.protobuf.ByteString
        getLangBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(lang_);
    }
    /**
     * <pre>
     *语言
     * </pre>
     *
     * <code>string lang = 2;</code>
     * @param value The lang to set.
     */
    private void setLang(
        String value) {
      value.getClass();
    
      lang_ = value;
    }
    /**
     * <pre>
     *语言
     * </pre>
     *
     * <code>string lang = 2;</code>
     */
    private void clearLang() {
      
      lang_ = getDefaultInstance().getLang();
    }
    /**
     * <pre>
     *语言
     * </pre>
     *
     * <code>string lang = 2;</code>
     * @param value The bytes for lang to set.
     */
    private void setLangBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      lang_ = value.toStringUtf8();
      
    }

    public static final int BYT_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString byt_;
    /**
     * <pre>
     *声音流字节
     * </pre>
     *
     * <code>bytes byt = 3;</code>
     * @return The byt.
     */
    public com.google.protobuf.ByteString getByt() {
      return byt_;
    }
    /**
     * <pre>
     *声音流字节
     * </pre>
     *
     * <code>bytes byt = 3;</code>
     * @param value The byt to set.
     */
    private void setByt(com.google.protobuf.ByteString value) {
      value.getClass();
    
      byt_ = value;
    }
    /**
     * <pre>
     *声音流字节
     * </pre>
     *
     * <code>bytes byt = 3;</code>
     */
    private void clearByt() {
      
      byt_ = getDefaultInstance().getByt();
    }

    public static final int LIVE_ID_FIELD_NUMBER = 4;
    private String liveId_;
    /**
     * <pre>
     *直播间id
     * </pre>
     *
     * <code>string live_id = 4;</code>
     * @return The liveId.
     */
    public String getLiveId() {
      return liveId_;
    }
    /**
     * <pre>
     *直播间id
     * </pre>
     *
     * <code>string live_id = 4;</code>
     * @return The bytes for liveId.
     */
    public com.google.protobuf.ByteString
        getLiveIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(liveId_);
    }
    /**
     * <pre>
     *直播间id
     * </pre>
     *
     * <code>string live_id = 4;</code>
     * @param value The liveId to set.
     */
    private void setLiveId(
        String value) {
      value.getClass();
    
      liveId_ = value;
    }
    /**
     * <pre>
     *直播间id
     * </pre>
     *
     * <code>string live_id = 4;</code>
     */
    private void clearLiveId() {
      
      liveId_ = getDefaultInstance().getLiveId();
    }
    /**
     * <pre>
     *直播间id
     * </pre>
     *
     * <code>string live_id = 4;</code>
     * @param value The bytes for liveId to set.
     */
    private void setLiveIdBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      liveId_ = value.toStringUtf8();
      
    }

    public static final int R_H_FIELD_NUMBER = 5;
    private long rH_;
    /**
     * <pre>
     *音频样本率
     * </pre>
     *
     * <code>int64 r_h = 5;</code>
     * @return The rH.
     */
    public long getRH() {
      return rH_;
    }
    /**
     * <pre>
     *音频样本率
     * </pre>
     *
     * <code>int64 r_h = 5;</code>
     * @param value The rH to set.
     */
    private void setRH(long value) {
      
      rH_ = value;
    }
    /**
     * <pre>
     *音频样本率
     * </pre>
     *
     * <code>int64 r_h = 5;</code>
     */
    private void clearRH() {
      
      rH_ = 0L;
    }

    public static final int CHA_FIELD_NUMBER = 6;
    private long cha_;
    /**
     * <pre>
     *通道数
     * </pre>
     *
     * <code>int64 cha = 6;</code>
     * @return The cha.
     */
    public long getCha() {
      return cha_;
    }
    /**
     * <pre>
     *通道数
     * </pre>
     *
     * <code>int64 cha = 6;</code>
     * @param value The cha to set.
     */
    private void setCha(long value) {
      
      cha_ = value;
    }
    /**
     * <pre>
     *通道数
     * </pre>
     *
     * <code>int64 cha = 6;</code>
     */
    private void clearCha() {
      
      cha_ = 0L;
    }

    public static ToTextReq parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReq parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReq parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReq parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReq parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReq parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReq parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ToTextReq parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ToTextReq parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ToTextReq parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ToTextReq parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ToTextReq parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ToTextReq prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     *接收文本  语言  声音流字节   live_id
     * </pre>
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ToTextReq, Builder> implements
        ToTextReqOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>int64 uid = 1;</code>
       * @param value The uid to set.
       */
      public Builder setUid(long value) {
        copyOnWrite();
        instance.setUid(value);
        return this;
      }
      /**
       * <pre>
       *语言
       * </pre>
       *
       * <code>string lang = 2;</code>
       * @param value The lang to set.
       */
      public Builder setLang(
          String value) {
        copyOnWrite();
        instance.setLang(value);
        return this;
      }
      /**
       * <pre>
       *声音流字节
       * </pre>
       *
       * <code>bytes byt = 3;</code>
       * @param value The byt to set.
       */
      public Builder setByt(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setByt(value);
        return this;
      }
      /**
       * <pre>
       *直播间id
       * </pre>
       *
       * <code>string live_id = 4;</code>
       * @param value The liveId to set.
       */
      public Builder setLiveId(
          String value) {
        copyOnWrite();
        instance.setLiveId(value);
        return this;
      }
      /**
       * <pre>
       *音频样本率
       * </pre>
       *
       * <code>int64 r_h = 5;</code>
       * @param value The rH to set.
       */
      public Builder setRH(long value) {
        copyOnWrite();
        instance.setRH(value);
        return this;
      }
      /**
       * <pre>
       *通道数
       * </pre>
       *
       * <code>int64 cha = 6;</code>
       * @param value The cha to set.
       */
      public Builder setCha(long value) {
        copyOnWrite();
        instance.setCha(value);
        return this;
      }

    }
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    @java.lang.Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ToTextReq();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
            "uid_",
            "lang_",
            "byt_",
            "liveId_",
            "rH_",
            "cha_",
          };
          String info =
              "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0002\u0002" +
              "\u0208\u0003\n\u0004\u0208\u0005\u0002\u0006\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<ToTextReq> parser = PARSER;
          if (parser == null) {
            synchronized (ToTextReq.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ToTextReq>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final ToTextReq DEFAULT_INSTANCE;
    static {
      ToTextReq defaultInstance = new ToTextReq();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ToTextReq.class, defaultInstance);
    }

    public static ToTextReq getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ToTextReq> PARSER;

    public static com.google.protobuf.Parser<ToTextReq> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ToTextReplyOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * <pre>
   *返回转文本是否成功
   * </pre>
   */
  public  static final class ToTextReply extends
      GeneratedMessageLite<
          ToTextReply, ToTextReply.Builder> implements
      ToTextReplyOrBuilder {
    private ToTextReply() {
      msg_ = "";
    }
    public static final int STATUS_FIELD_NUMBER = 1;
    private boolean status_;
    /**
     * <pre>
     * 返回状态true false
     * </pre>
     *
     * <code>bool status = 1;</code>
     * @return The status.
     */
    public boolean getStatus() {
      return status_;
    }
    /**
     * <pre>
     * 返回状态true false
     * </pre>
     *
     * <code>bool status = 1;</code>
     * @param value The status to set.
     */
    private void setStatus(boolean value) {
      
      status_ = value;
    }
    /**
     * <pre>
     * 返回状态true false
     * </pre>
     *
     * <code>bool status = 1;</code>
     */
    private void clearStatus() {
      
      status_ = false;
    }

    public static final int MSG_FIELD_NUMBER = 2;
    private String msg_;
    /**
     * <pre>
     *返回文本
     * </pre>
     *
     * <code>string msg = 2;</code>
     * @return The msg.
     */
    public String getMsg() {
      return msg_;
    }
    /**
     * <pre>
     *返回文本
     * </pre>
     *
     * <code>string msg = 2;</code>
     * @return The bytes for msg.
     */
    public com.google.protobuf.ByteString
        getMsgBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(msg_);
    }
    /**
     * <pre>
     *返回文本
     * </pre>
     *
     * <code>string msg = 2;</code>
     * @param value The msg to set.
     */
    private void setMsg(
        String value) {
      value.getClass();
    
      msg_ = value;
    }
    /**
     * <pre>
     *返回文本
     * </pre>
     *
     * <code>string msg = 2;</code>
     */
    private void clearMsg() {
      
      msg_ = getDefaultInstance().getMsg();
    }
    /**
     * <pre>
     *返回文本
     * </pre>
     *
     * <code>string msg = 2;</code>
     * @param value The bytes for msg to set.
     */
    private void setMsgBytes(
        com.google.protobuf.ByteString value) {
      checkByteStringIsUtf8(value);
      msg_ = value.toStringUtf8();
      
    }

    public static ToTextReply parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReply parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReply parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReply parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReply parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static ToTextReply parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ToTextReply parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ToTextReply parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ToTextReply parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ToTextReply parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ToTextReply parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static ToTextReply parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ToTextReply prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     *返回转文本是否成功
     * </pre>
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          ToTextReply, Builder> implements
        ToTextReplyOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

    }
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    @java.lang.Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new ToTextReply();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
            "status_",
            "msg_",
          };
          String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0007\u0002" +
              "\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<ToTextReply> parser = PARSER;
          if (parser == null) {
            synchronized (ToTextReply.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<ToTextReply>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final ToTextReply DEFAULT_INSTANCE;
    static {
      ToTextReply defaultInstance = new ToTextReply();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        ToTextReply.class, defaultInstance);
    }

    public static ToTextReply getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ToTextReply> PARSER;

    public static com.google.protobuf.Parser<ToTextReply> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface NoReplayOrBuilder extends
      MessageLiteOrBuilder {
  }
  /**
   * <pre>
   *无返回值
   * </pre>
   */
  public  static final class NoReplay extends
      GeneratedMessageLite<
          NoReplay, NoReplay.Builder> implements
      NoReplayOrBuilder {
    private NoReplay() {
    }
    public static NoReplay parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static NoReplay parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoReplay parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static NoReplay parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoReplay parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static NoReplay parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NoReplay parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static NoReplay parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NoReplay parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NoReplay parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NoReplay parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static NoReplay parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(NoReplay prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     *无返回值
     * </pre>
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          NoReplay, Builder> implements
        NoReplayOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

    }
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    @java.lang.Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new NoReplay();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            String info =
                "\u0000\u0000";
            return newMessageInfo(DEFAULT_INSTANCE, info, null);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<NoReplay> parser = PARSER;
          if (parser == null) {
            synchronized (NoReplay.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<NoReplay>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final NoReplay DEFAULT_INSTANCE;
    static {
      NoReplay defaultInstance = new NoReplay();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        NoReplay.class, defaultInstance);
    }

    public static NoReplay getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<NoReplay> PARSER;

    public static com.google.protobuf.Parser<NoReplay> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

}
