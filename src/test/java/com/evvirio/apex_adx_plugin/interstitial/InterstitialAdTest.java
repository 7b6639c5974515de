package com.evvirio.apex_adx_plugin.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvirio.adx.ApexAdxPreviously;
import com.evvirio.apex_adx_plugin.ApexAdxAdsPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private ActivityController<Activity> controller;
    private LocalBinaryMessenger messenger;
    private MethodChannel dart;
    /** The events that reach Dart on the instance channels: method name, then arguments. */
    private final List<Object[]> events = new ArrayList<>();

    /** Attaches the plug-in as the engine does and opens the interstitial channel on the Dart side. */
    @Before
    public void attach() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        messenger = new LocalBinaryMessenger();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, new PlatformViewRegistry()));
        plugin.onAttachedToActivity(() -> activity);
        dart = new MethodChannel(messenger.peer(), InterstitialAd.CHANNEL);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        assertEquals(true, create("i1", "inter-a"));
        call("fetchAd", "i1");
        assertEquals(true, call("isAvailable", "i1"));
        call("show", "i1");
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        ViewGroup adView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        adView.getChildAt(0).performClick();

        assertEquals(List.of("onInterstitialAdLoadSuccess", "onInterstitialAdPlayStart", "onInterstitialAdPlayEnd", "onInterstitialAdClosed"), names());
        assertEquals(false, call("isAvailable", "i1"));
    }

    @Test
    public void thePreloadedInterstitialIsReused() {
        new MethodChannel(messenger.peer(), ApexAdxAdsPlugin.CHANNEL).invokeMethod("setup", Map.of("appId", "app-1", "interstitialId", "inter-pre", "userId", "user-1"));
        assertTrue(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());

        create("i2", "inter-pre");
        call("fetchAd", "i2");
        call("show", "i2");
        assertEquals(List.of("onInterstitialAdLoadSuccess", "onInterstitialAdPlayStart"), names());
        assertFalse(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());
    }

    @Test
    public void loadErrorReachesDartWith9902AndFailedShowWith9903() {
        create("i3", "");
        call("fetchAd", "i3");
        create("i4", "inter-b");
        call("fetchAd", "i4");
        controller.destroy();
        call("show", "i4");

        assertEquals(List.of("onInterstitialAdLoadError", "onInterstitialAdLoadSuccess", "onInterstitialAdPlayError"), names());
        assertEquals("9902", ((Map<?, ?>) events.get(0)[1]).get("code"));
        assertEquals("9903", ((Map<?, ?>) events.get(2)[1]).get("code"));
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] event : events) {
            names.add(event[0]);
        }
        return names;
    }

    private Object create(String uniqId, String pid) {
        new MethodChannel(messenger.peer(), "com.apexadx/interstitial." + uniqId).setMethodCallHandler((call, result) -> {
            events.add(new Object[]{call.method, call.arguments});
            result.success(null);
        });
        return call("create", Map.of("uniqId", uniqId, "request", Map.of("pid", pid)));
    }

    private Object call(String method, String uniqId) {
        return call(method, Map.of("uniqId", uniqId));
    }

    private Object call(String method, Object args) {
        Object[] reply = {"no reply"};
        dart.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }
}
