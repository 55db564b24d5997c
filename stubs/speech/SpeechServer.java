// Stand-in for the speech-to-text server of the gRPC service "speech.Message", which cannot be had
// here. It listens on 127.0.0.1 at the port it is given (0: any free port) and answers each ToTextReq
// of a DbridgeToText stream with a ToTextReply made from that request (no speech is recognised).
// ToText and StreamingToText are left to MessageImplBase, so they answer UNIMPLEMENTED.
package speech;

import com.google.protobuf.CodedOutputStream;
import com.lansalix.protobuf.proto.MessageGrpc;
import com.lansalix.protobuf.proto.Speech;

import io.grpc.Server;
import io.grpc.ServerServiceDefinition;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.ServerCalls;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class SpeechServer extends MessageGrpc.MessageImplBase {
    // the method ids MessageGrpc.MethodHandlers dispatches on
    private static final int METHODID_TO_TEXT = 0;
    private static final int METHODID_STREAMING_TO_TEXT = 1;
    private static final int METHODID_DBRIDGE_TO_TEXT = 2;

    private final int port;
    private Server server;

    public SpeechServer(int port) {
        this.port = port;
    }

    public SpeechServer start() throws IOException {
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(this)
                .build()
                .start();
        return this;
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() throws InterruptedException {
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Override
    public StreamObserver<Speech.ToTextReq> dbridgeToText(
            StreamObserver<Speech.ToTextReply> responseObserver) {
        return new StreamObserver<Speech.ToTextReq>() {
            @Override
            public void onNext(Speech.ToTextReq req) {
                responseObserver.onNext(answer(req));
            }

            @Override
            public void onError(Throwable t) {
                // The client gave up: nobody to answer.
            }

            @Override
            public void onCompleted() {
                responseObserver.onCompleted();
            }
        };
    }

    /**
     * status: whether the request carried audio bytes; msg: "liveId/lang: N bytes".
     */
    static Speech.ToTextReply answer(Speech.ToTextReq req) {
        String msg = req.getLiveId() + "/" + req.getLang() + ": " + req.getByt().size() + " bytes";
        // ToTextReply has no setters: write its wire form (1: bool status, 2: string msg) and parse it.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            out.writeBool(Speech.ToTextReply.STATUS_FIELD_NUMBER, !req.getByt().isEmpty());
            out.writeString(Speech.ToTextReply.MSG_FIELD_NUMBER, msg);
            out.flush();
            return Speech.ToTextReply.parseFrom(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ServerServiceDefinition bindService() {
        return ServerServiceDefinition.builder("speech.Message")
                .addMethod(MessageGrpc.getToTextMethod(),
                        ServerCalls.asyncUnaryCall(this.<Speech.ToTextReq, Speech.ToTextReply>handlers(METHODID_TO_TEXT)))
                .addMethod(MessageGrpc.getStreamingToTextMethod(),
                        ServerCalls.asyncClientStreamingCall(this.<Speech.ToTextReq, Speech.ToTextReply>handlers(METHODID_STREAMING_TO_TEXT)))
                .addMethod(MessageGrpc.getDbridgeToTextMethod(),
                        ServerCalls.asyncBidiStreamingCall(this.<Speech.ToTextReq, Speech.ToTextReply>handlers(METHODID_DBRIDGE_TO_TEXT)))
                .build();
    }

    private <Req, Resp> MessageGrpc.MethodHandlers<Req, Resp> handlers(int methodId) {
        MessageGrpc.MethodHandlers<Req, Resp> handlers = new MessageGrpc.MethodHandlers<>();
        handlers.serviceImpl = this;
        handlers.methodId = methodId;
        return handlers;
    }
}
