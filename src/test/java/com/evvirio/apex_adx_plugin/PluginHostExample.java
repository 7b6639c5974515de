package com.evvirio.apex_adx_plugin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Plays the Flutter engine (attaches the plug-in) and Dart (calls the main channel). */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("engine: activity " + activity.getClass().getSimpleName() + " started");
        LocalBinaryMessenger messenger = new LocalBinaryMessenger();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, new PlatformViewRegistry()));
        plugin.onAttachedToActivity(() -> activity);
        System.out.println("engine: ApexAdxAdsPlugin attached to the engine and the activity");

        MethodChannel dart = new MethodChannel(messenger.peer(), ApexAdxAdsPlugin.CHANNEL);
        Map<String, Object> setup = new HashMap<>();
        setup.put("appId", "demo-app");
        setup.put("rewardId", "demo-reward");
        setup.put("interstitialId", "demo-interstitial");
        setup.put("fullScreenId", "demo-fullscreen");
        setup.put("userId", "demo-user");
        send(dart, "setup", setup);
        send(dart, "setGDPRStatus", Map.of("status", "1"));
        send(dart, "setupCsj", Map.of("appId", "demo-csj"));
        send(dart, "setBundleId", null);
        send(dart, "showSomething", null);
    }

    private static void send(MethodChannel dart, String method, Object args) {
        System.out.println("dart: " + method + " " + args);
        dart.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("dart: " + method + " -> success(" + result + ")");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("dart: " + method + " -> error(" + errorCode + ", " + errorMessage + ")");
            }

            @Override
            public void notImplemented() {
                System.out.println("dart: " + method + " -> notImplemented");
            }
        });
    }
}
