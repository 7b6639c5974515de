/*
 * Stands in for both the Flutter engine and the Dart code in tests. The constructor builds a
 * Robolectric activity and attaches ApexAdxAdsPlugin to a local messenger, the view registry and
 * that activity. After that, call and listen talk to the plug-in from the messenger's peer end.
 * Every call records how it was answered in replyKind. Every event an ad sends on a listened
 * channel is appended to events and eventArgs.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Plays the Flutter engine (attaches ApexAdxAdsPlugin to an activity) and Dart: calls on the plug-in's
 * channels, and the events that reach an ad's own channel, in order ("name" in events, its arguments in
 * eventArgs). With print on, every step is printed.
 */
public class AdDartSide {
    /**
     * setup() takes the activity through create, start and resume, so it is already running when
     * the plug-in is attached to it.
     */
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = controller.get();
    /**
     * Tests call createView on this registry to build platform views from the registry handed to
     * the plug-in in onAttachedToEngine.
     */
    public final PlatformViewRegistry registry = new PlatformViewRegistry();
    /**
     * Both lists are appended in the same handler, so events.get(i) and eventArgs.get(i) always
     * describe the same event, even across several listened channels.
     */
    public final List<String> events = new ArrayList<>();
    public final List<Object> eventArgs = new ArrayList<>();
    private final LocalBinaryMessenger messenger = new LocalBinaryMessenger();
    private final boolean print;
    /** How the last call was answered: "success", "error", "notImplemented" or "no reply". */
    public String replyKind;

    public AdDartSide(boolean print) {
        this.print = print;
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        // The plug-in gets messenger itself, while the Dart-side calls and listeners below use
        // messenger.peer().
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        plugin.onAttachedToActivity(() -> activity);
    }

    /** The reply's value, or "error <code>", "notImplemented", or "no reply". */
    public Object call(String channel, String method, Object args) {
        // A one-element array is used because the anonymous Result cannot assign a local variable.
        // It starts at "no reply" so an answer that hasn't arrived when invokeMethod returns shows
        // up as such. replyKind is reset so the previous call's kind never carries over.
        Object[] reply = {"no reply"};
        replyKind = "no reply";
        new MethodChannel(messenger.peer(), channel).invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replyKind = "success";
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replyKind = "error";
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                replyKind = "notImplemented";
                reply[0] = "notImplemented";
            }
        });
        // Reading reply[0] right after invokeMethod works only because the peer messenger delivers
        // the plug-in's answer before invokeMethod returns.
        log("dart: " + channel + " " + method + " " + args + " -> " + reply[0]);
        return reply[0];
    }

    /** Listens on an ad's own channel, as the Dart side of that ad does. */
    public void listen(String adChannel) {
        new MethodChannel(messenger.peer(), adChannel).setMethodCallHandler((call, result) -> {
            log("dart: " + adChannel + " event " + call.method + (call.arguments == null ? "" : " " + call.arguments));
            events.add(call.method);
            eventArgs.add(call.arguments);
            // Every event is answered with success, so the plug-in's own invokeMethod on the ad
            // channel always gets a reply.
            result.success(null);
        });
    }

    public void log(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
