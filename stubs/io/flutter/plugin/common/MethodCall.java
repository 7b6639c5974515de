package io.flutter.plugin.common;

import java.util.Map;

/** Stand-in for the Flutter embedding's method call: a method name and its arguments. */
public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument of a map of arguments; null without arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Non-map arguments fail this cast; the embedding's call also reads keys from a JSON
        // object.
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
