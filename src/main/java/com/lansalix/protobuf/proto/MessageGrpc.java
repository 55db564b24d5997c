/*
 * Holds the client and server wiring for the speech.Message service. Its three calls are ToText
 * (unary), StreamingToText (client streaming) and DbridgeToText (bidirectional), and all of them
 * send Speech.ToTextReq and receive Speech.ToTextReply. Each call's MethodDescriptor is built on
 * first request and cached in a static volatile field, and the stubs and server handlers look
 * descriptors up through those getters. On the server, MessageImplBase supplies default handlers,
 * and MethodHandlers routes incoming calls to them by integer id.
 */
package com.lansalix.protobuf.proto;

import io.grpc.protobuf.lite.ProtoLiteUtils;

@io.grpc.stub.annotations.GrpcGenerated
public final class MessageGrpc {

  private MessageGrpc() {}

  // Static method descriptors that strictly reflect the proto.
  public static volatile io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getToTextMethod;

  /**
   * Returns the unary ToText descriptor, whose wire name is speech.Message/ToText and whose
   * marshallers use the protobuf-lite codec seeded from each message's default instance.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = "speech.Message/ToText",
      requestType = Speech.ToTextReq.class,
      responseType = Speech.ToTextReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getToTextMethod() {
    // Reading the volatile field once into a local keeps the fast path to a single volatile read,
    // and the returned value cannot change between the check and the return.
    io.grpc.MethodDescriptor<Speech.ToTextReq, Speech.ToTextReply> getToTextMethod;
    if ((getToTextMethod = MessageGrpc.getToTextMethod) == null) {
      // The second check runs under the class lock, so two threads that both pass the first check
      // still build and publish only one descriptor.
      synchronized (MessageGrpc.class) {
        if ((getToTextMethod = MessageGrpc.getToTextMethod) == null) {
          MessageGrpc.getToTextMethod = getToTextMethod =
              io.grpc.MethodDescriptor.<Speech.ToTextReq, Speech.ToTextReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("speech.Message", "ToText"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReq.getDefaultInstance()))
              .setResponseMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getToTextMethod;
  }

  public static volatile io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getStreamingToTextMethod;

  /**
   * Client-streaming descriptor: the caller sends any number of ToTextReq messages and gets one
   * ToTextReply back; it is built with the same double-checked scheme as getToTextMethod.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = "speech.Message/StreamingToText",
      requestType = Speech.ToTextReq.class,
      responseType = Speech.ToTextReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
  public static io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getStreamingToTextMethod() {
    io.grpc.MethodDescriptor<Speech.ToTextReq, Speech.ToTextReply> getStreamingToTextMethod;
    if ((getStreamingToTextMethod = MessageGrpc.getStreamingToTextMethod) == null) {
      synchronized (MessageGrpc.class) {
        if ((getStreamingToTextMethod = MessageGrpc.getStreamingToTextMethod) == null) {
          MessageGrpc.getStreamingToTextMethod = getStreamingToTextMethod =
              io.grpc.MethodDescriptor.<Speech.ToTextReq, Speech.ToTextReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.CLIENT_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("speech.Message", "StreamingToText"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReq.getDefaultInstance()))
              .setResponseMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getStreamingToTextMethod;
  }

  public static volatile io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getDbridgeToTextMethod;

  /**
   * Bidirectional descriptor for DbridgeToText, where requests and replies flow as independent
   * streams; it is cached the same way as the other two.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = "speech.Message/DbridgeToText",
      requestType = Speech.ToTextReq.class,
      responseType = Speech.ToTextReply.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<Speech.ToTextReq,
      Speech.ToTextReply> getDbridgeToTextMethod() {
    io.grpc.MethodDescriptor<Speech.ToTextReq, Speech.ToTextReply> getDbridgeToTextMethod;
    if ((getDbridgeToTextMethod = MessageGrpc.getDbridgeToTextMethod) == null) {
      synchronized (MessageGrpc.class) {
        if ((getDbridgeToTextMethod = MessageGrpc.getDbridgeToTextMethod) == null) {
          MessageGrpc.getDbridgeToTextMethod = getDbridgeToTextMethod =
              io.grpc.MethodDescriptor.<Speech.ToTextReq, Speech.ToTextReply>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName("speech.Message", "DbridgeToText"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReq.getDefaultInstance()))
              .setResponseMarshaller(
                  ProtoLiteUtils.marshaller(Speech.ToTextReply.getDefaultInstance()))
              .build();
        }
      }
    }
    return getDbridgeToTextMethod;
  }

  /**
   * Creates a new async stub for the service
   */
  public static MessageStub newStub(io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<MessageStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<MessageStub>() {
        @java.lang.Override
        public MessageStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new MessageStub(channel, callOptions);
        }
      };
    // The library starts the stub with default CallOptions; the with* methods that adjust
    // deadlines or other options go back through build.
    return io.grpc.stub.AbstractAsyncStub.newStub(factory, channel);
  }

  /**
   * Server base class: each default handler answers with UNIMPLEMENTED status, so a subclass
   * overrides only the calls it supports.
   */
  public static abstract class MessageImplBase implements io.grpc.BindableService {

    public void toText(Speech.ToTextReq request,
        io.grpc.stub.StreamObserver<Speech.ToTextReply> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getToTextMethod(), responseObserver);
    }

    public io.grpc.stub.StreamObserver<Speech.ToTextReq> streamingToText(
        io.grpc.stub.StreamObserver<Speech.ToTextReply> responseObserver) {
      // For streaming calls the library also returns an observer that discards client messages,
      // because the call is already closed.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStreamingToTextMethod(), responseObserver);
    }

    public io.grpc.stub.StreamObserver<Speech.ToTextReq> dbridgeToText(
        io.grpc.stub.StreamObserver<Speech.ToTextReply> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getDbridgeToTextMethod(), responseObserver);
    }
  }

  /**
   * Asynchronous client stub bound to one Channel and CallOptions pair; changing options yields a
   * new stub through build rather than altering this one.
   */
  public static final class MessageStub extends io.grpc.stub.AbstractAsyncStub<MessageStub> {
    private MessageStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected MessageStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MessageStub(channel, callOptions);
    }

    /**
     * Opens a bidirectional call: replies arrive on responseObserver, and the returned observer is
     * where the caller pushes ToTextReq messages and then calls onCompleted or onError to end its
     * side.
     */
    public io.grpc.stub.StreamObserver<Speech.ToTextReq> dbridgeToText(
        io.grpc.stub.StreamObserver<Speech.ToTextReply> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getDbridgeToTextMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Blocking stub whose build hands construction to MessageBlockingStubFactory, so changing
   * options returns a stub of this same type.
   */
  public static final class MessageBlockingStub extends io.grpc.stub.AbstractBlockingStub<MessageBlockingStub> {
    MessageBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected MessageBlockingStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MessageBlockingStubFactory().newStub(channel, callOptions);
    }
  }

  public static final class MessageFutureStub extends io.grpc.stub.AbstractFutureStub<MessageFutureStub> {
    MessageFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected MessageFutureStub build(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new MessageFutureStubFactory().newStub(channel, callOptions);
    }
  }

  /**
   * MethodHandlers switches on these ids; each must stay distinct and match the case labels below,
   * or dispatch falls to the AssertionError branch.
   */
  private static final int METHODID_TO_TEXT = 0;
  private static final int METHODID_STREAMING_TO_TEXT = 1;
  private static final int METHODID_DBRIDGE_TO_TEXT = 2;

  // Dispatches server calls to the service implementation by method id.
  public static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * Both fields must be set before the handler is used: serviceImpl receives the calls, and
     * methodId picks which of its methods runs.
     */
    public MessageImplBase serviceImpl;
    public int methodId;

    /**
     * Unary and server-streaming handlers share this invoke(request, observer) signature, so one
     * method serves both; only METHODID_TO_TEXT is handled here.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_TO_TEXT:
          serviceImpl.toText((Speech.ToTextReq) request,
              (io.grpc.stub.StreamObserver<Speech.ToTextReply>) responseObserver);
          break;
        default:
          // Any other id, such as 1 for StreamingToText, does not belong on this path and fails
          // fast.
          throw new AssertionError();
      }
    }

    /**
     * Client-streaming and bidirectional handlers share this signature; the returned observer
     * receives the client's messages, with id 1 reaching streamingToText and id 2 reaching
     * dbridgeToText.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_STREAMING_TO_TEXT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.streamingToText(
              (io.grpc.stub.StreamObserver<Speech.ToTextReply>) responseObserver);
        case METHODID_DBRIDGE_TO_TEXT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.dbridgeToText(
              (io.grpc.stub.StreamObserver<Speech.ToTextReply>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }
}
