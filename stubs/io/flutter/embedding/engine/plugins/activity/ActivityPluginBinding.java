package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter embedding's activity binding: the activity the engine runs in. */
public interface ActivityPluginBinding {

    /**
     * The embedding's binding also offers the life cycle and result listeners; this stub gives
     * only the activity.
     */
    Activity getActivity();
}
