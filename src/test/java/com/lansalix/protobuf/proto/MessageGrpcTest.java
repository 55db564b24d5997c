/*
 * Tests the generated MessageGrpc glue against SpeechServer over a plaintext loopback Netty
 * channel. The server answers the bidirectional DbridgeToText call, while unary ToText and
 * client-streaming StreamingToText are expected to answer UNIMPLEMENTED. Replies collects streamed
 * answers, and its latch is released by either completion or error, so await returns in both
 * cases. Other tests inspect the method descriptors and call MethodHandlers directly.
 */
package com.lansalix.protobuf.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.ByteString;

import io.grpc.CallOptions;
import io.grpc.ManagedChannel;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import speech.SpeechServer;

public class MessageGrpcTest {
    private SpeechServer server;
    private ManagedChannel channel;

    @Before
    public void setUp() throws Exception {
        // The speech.port system property can fix the port; otherwise 0 is used, and the actual
        // port is read back with getPort.
        server = new SpeechServer(Integer.getInteger("speech.port", 0)).start();
        channel = NettyChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
    }

    @After
    public void tearDown() throws Exception {
        // shutdownNow cancels any call still open, and the test waits up to five seconds for the
        // channel before stopping the server.
        channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        server.stop();
    }

    /** Collects replies until the call ends. */
    private static class Replies implements StreamObserver<Speech.ToTextReply> {
        /**
         * Callbacks arrive on gRPC threads, hence the thread-safe list and the volatile error.
         */
        final List<Speech.ToTextReply> values = new CopyOnWriteArrayList<>();
        /**
         * A count of one means that either onCompleted or onError ends the wait.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile Throwable error;

        @Override
        public void onNext(Speech.ToTextReply value) {
            values.add(value);
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            done.countDown();
        }

        @Override
        public void onCompleted() {
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test if the call has not ended within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private static Speech.ToTextReq req(String lang, int bytes) {
        // Every field gets a fixed value, and bytes only sets the size of the audio payload.
        return Speech.ToTextReq.newBuilder().setUid(7).setLang(lang).setLiveId("live-1")
                .setByt(ByteString.copyFrom(new byte[bytes])).setRH(16000).setCha(1).build();
    }

    @Test
    public void dbridgeToTextStreamGetsAReplyPerRequest() throws Exception {
        Replies replies = new Replies();
        StreamObserver<Speech.ToTextReq> requests =
                MessageGrpc.newStub(channel).withDeadlineAfter(10, TimeUnit.SECONDS).dbridgeToText(replies);
        requests.onNext(req("en", 320));
        requests.onNext(req("zh", 640));
        requests.onNext(req("en", 0));
        // Half-closing tells the server that no more requests follow, which lets it complete the
        // stream.
        requests.onCompleted();
        replies.await();
        assertNull(replies.error);
        assertEquals(3, replies.values.size());
        // Each reply's text is the live id and language followed by the payload size.
        assertEquals("live-1/en: 320 bytes", replies.values.get(0).getMsg());
        assertEquals("live-1/zh: 640 bytes", replies.values.get(1).getMsg());
        assertTrue(replies.values.get(1).getStatus());
        // An empty payload still gets a reply, but with status false.
        assertEquals(false, replies.values.get(2).getStatus());
    }

    @Test
    public void descriptorsCarryFullNamesAndTypes() {
        check(MessageGrpc.getToTextMethod(), "speech.Message/ToText", MethodDescriptor.MethodType.UNARY);
        check(MessageGrpc.getStreamingToTextMethod(), "speech.Message/StreamingToText",
                MethodDescriptor.MethodType.CLIENT_STREAMING);
        check(MessageGrpc.getDbridgeToTextMethod(), "speech.Message/DbridgeToText",
                MethodDescriptor.MethodType.BIDI_STREAMING);
    }

    private static void check(MethodDescriptor<Speech.ToTextReq, Speech.ToTextReply> method, String name,
                              MethodDescriptor.MethodType type) {
        assertEquals(name, method.getFullMethodName());
        assertEquals(type, method.getType());
        assertTrue(method.isSampledToLocalTracing());
        // the marshallers carry lite messages both ways
        Speech.ToTextReq sent = req("en", 3);
        // Serialising with streamRequest and reading back with parseRequest must give a message
        // equal to the one sent.
        assertEquals(sent, method.parseRequest(method.streamRequest(sent)));
    }

    @Test
    public void methodsLeftToImplBaseAnswerUnimplemented() throws Exception {
        try {
            // A blocking unary call surfaces the server's status as a thrown
            // StatusRuntimeException.
            ClientCalls.blockingUnaryCall(channel, MessageGrpc.getToTextMethod(), CallOptions.DEFAULT, req("en", 1));
            fail();
        } catch (StatusRuntimeException e) {
            assertEquals(Status.Code.UNIMPLEMENTED, e.getStatus().getCode());
        }
        Replies replies = new Replies();
        StreamObserver<Speech.ToTextReq> requests = ClientCalls.asyncClientStreamingCall(
                channel.newCall(MessageGrpc.getStreamingToTextMethod(), CallOptions.DEFAULT), replies);
        requests.onNext(req("en", 1));
        requests.onCompleted();
        replies.await();
        // Client streaming reports the same status through onError, read back here with
        // Status.fromThrowable.
        assertEquals(Status.Code.UNIMPLEMENTED, Status.fromThrowable(replies.error).getCode());
    }

    @Test(expected = AssertionError.class)
    public void handlersRejectAStreamingIdOnTheUnaryPath() {
        // MethodHandlers is built by hand with its fields set directly, without any server
        // registration.
        MessageGrpc.MethodHandlers<Speech.ToTextReq, Speech.ToTextReply> handlers = new MessageGrpc.MethodHandlers<>();
        handlers.serviceImpl = server;
        // Id 2 is treated as a streaming id, so calling the request-and-observer invoke throws
        // AssertionError.
        handlers.methodId = 2;
        handlers.invoke(req("en", 1), new Replies());
    }
}
