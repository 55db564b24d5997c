/*
 * Builds MessageFutureStub instances from a Channel and CallOptions pair; MessageFutureStub.build
 * calls it each time a stub with changed options is needed.
 */
package com.lansalix.protobuf.proto;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.stub.AbstractStub;

class MessageFutureStubFactory implements AbstractStub.StubFactory<MessageGrpc.MessageFutureStub> {
    @java.lang.Override
    public MessageGrpc.MessageFutureStub newStub(Channel channel, CallOptions callOptions) {
        return new MessageGrpc.MessageFutureStub(channel, callOptions);
    }
}
