package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for the Flutter embedding's activity life-cycle contract of a plug-in. */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
