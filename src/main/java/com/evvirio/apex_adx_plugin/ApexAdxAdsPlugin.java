/*
 * Ties the plug-in's life to Flutter's. The engine binding is saved first. Each activity attach
 * builds a new delegate and a new main channel on that binding, and a detach unhooks the channel
 * and drops the delegate. A configuration change is handled as a full detach followed by a new
 * attach.
 */
package com.evvirio.apex_adx_plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

/**
 * The plug-in that the Flutter engine creates. It keeps the engine binding and, once an activity is
 * attached, answers the main channel through ApexAdxAdsPluginDelegate.
 */
public class ApexAdxAdsPlugin implements FlutterPlugin, ActivityAware {
    /** The main channel that the Dart side calls setup, setGDPRStatus, setupCsj and setBundleId on. */
    public static final String CHANNEL = "apex_adx_plugin";

    private FlutterPluginBinding flutterPluginBinding;
    private MethodChannel channel;
    private ApexAdxAdsPluginDelegate delegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the binding is dropped; the channel and delegate are cleared in
        // onDetachedFromActivity.
        flutterPluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Reads flutterPluginBinding, so onAttachedToEngine must have run before any activity
        // attaches.
        delegate = new ApexAdxAdsPluginDelegate(flutterPluginBinding, binding.getActivity());
        delegate.onAttachedToActivity(binding);
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(delegate);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The same teardown as a real detach; the reattach then builds a new delegate with the new
        // activity.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The handler is cleared before the delegate is told, so no new call reaches a delegate
        // that is being torn down.
        channel.setMethodCallHandler(null);
        delegate.onDetachedFromActivity();
        delegate = null;
    }
}
