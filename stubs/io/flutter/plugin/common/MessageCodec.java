package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's message codec: turns values into bytes and back. */
public interface MessageCodec<T> {

    ByteBuffer encodeMessage(T message);

    T decodeMessage(ByteBuffer message);
}
