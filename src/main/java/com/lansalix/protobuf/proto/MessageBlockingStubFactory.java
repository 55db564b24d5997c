/*
 * Builds MessageBlockingStub instances from a Channel and CallOptions pair;
 * MessageBlockingStub.build calls it each time a stub with changed options is needed.
 */
package com.lansalix.protobuf.proto;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.stub.AbstractStub;

class MessageBlockingStubFactory implements AbstractStub.StubFactory<MessageGrpc.MessageBlockingStub> {
    @java.lang.Override
    public MessageGrpc.MessageBlockingStub newStub(Channel channel, CallOptions callOptions) {
        return new MessageGrpc.MessageBlockingStub(channel, callOptions);
    }
}
