/*
 * In the embedding this registry is an interface; this stub is a class that holds the factories
 * and creates views itself.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter embedding's platform-view registry: keeps the factories by view type and,
 * in the engine's part, creates a view when Dart shows one of that type.
 */
public class PlatformViewRegistry {

    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when the view type already has a factory (the first one stays). */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** The engine's part: the creation parameters travel through the factory's codec, as from Dart. */
    public PlatformView createView(Context context, int viewId, String viewTypeId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        Object args = factory.getCreateArgsCodec().decodeMessage(factory.getCreateArgsCodec().encodeMessage(creationParams));
        return factory.create(context, viewId, args);
    }
}
