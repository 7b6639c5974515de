package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the engine's messenger between the platform side and Dart, in one process: this object
 * is the platform side and peer() the Dart side. What one side sends reaches the handler that the other
 * side set for the same channel name, on the sending thread; with no such handler the reply is null.
 */
public class LocalBinaryMessenger implements BinaryMessenger {

    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final LocalBinaryMessenger peer;

    public LocalBinaryMessenger() {
        peer = new LocalBinaryMessenger(this);
    }

    private LocalBinaryMessenger(LocalBinaryMessenger peer) {
        this.peer = peer;
    }

    public BinaryMessenger peer() {
        return peer;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback != null ? callback : answer -> { };
        BinaryMessageHandler handler = peer.handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
