package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Flutter embedding's method channel: calls and replies travel through the
 * messenger, encoded with the standard codec. A call that no handler answers is notImplemented.
 */
public class MethodChannel {

    private static final int SUCCESS = 0;

    private final BinaryMessenger messenger;
    private final String name;
    /**
     * Fixed to this message codec, whereas the embedding's channel takes a method codec, standard
     * by default.
     */
    private final MessageCodec<Object> codec = StandardMessageCodec.INSTANCE;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets (or with null clears) the handler of the calls that the other side makes on this channel. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            List<?> call = (List<?>) codec.decodeMessage(message);
            // A handler that throws gets no error reply here, unlike the embedding's channel, so
            // the exception reaches the sender.
            handler.onMethodCall(new MethodCall((String) call.get(0), call.get(1)), new Result() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeMessage(Arrays.asList(SUCCESS, result)));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(codec.encodeMessage(Arrays.asList(SUCCESS + 1, errorCode, errorMessage, errorDetails)));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            });
        });
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls the other side's handler of this channel; callback (may be null) gets its reply. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, codec.encodeMessage(Arrays.asList(method, arguments)), callback == null ? null : reply -> {
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            List<?> envelope = (List<?>) codec.decodeMessage(reply);
            if ((Integer) envelope.get(0) == SUCCESS) {
                callback.success(envelope.get(1));
            } else {
                callback.error((String) envelope.get(1), (String) envelope.get(2), envelope.get(3));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
