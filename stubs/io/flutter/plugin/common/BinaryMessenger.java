/*
 * Unlike the embedding's messenger, this one has no send without a reply and no task queues.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's messenger: sends encoded messages on named channels. */
public interface BinaryMessenger {

    /** Sends a message to the handler of the channel on the other side; callback may be null. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or with null clears) this side's handler of the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        /** A null reply means that no handler answered the message. */
        void reply(ByteBuffer reply);
    }
}
