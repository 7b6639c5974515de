package com.evvirio.apex_adx_plugin.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.evvirio.apex_adx_plugin.ApexAdxAdsPlugin;
import com.velrilio.sdk.banner.WMBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    private Activity activity;
    private LocalBinaryMessenger messenger;
    private PlatformViewRegistry registry;
    private MethodChannel dart;
    /** The events that reach Dart on the instance channels: method name, then arguments. */
    private final List<Object[]> events = new ArrayList<>();

    /** Attaches the plug-in as the engine does and opens the banner channel on the Dart side. */
    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        messenger = new LocalBinaryMessenger();
        registry = new PlatformViewRegistry();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        plugin.onAttachedToActivity(() -> activity);
        dart = new MethodChannel(messenger.peer(), BannerAd.CHANNEL);
    }

    @Test
    public void bannerLoadsAndShowsThroughThePlatformView() {
        assertEquals(true, create("b1", "banner-1"));
        call("fetchAd", "b1");
        assertEquals("onAdLoadSuccess", events.get(0)[0]);
        assertEquals("banner-1", events.get(0)[1]);
        assertEquals(true, call("isAvailable", "b1"));

        PlatformView view = registry.createView(activity, 1, "flutter_apex_adx_banner", Map.of("uniqId", "b1"));
        ViewGroup container = (ViewGroup) view.getView();
        assertTrue(container.getChildAt(0) instanceof WMBannerView);
        activity.setContentView(container);
        assertEquals("onAdShown", events.get(1)[0]);

        view.dispose();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void loadErrorReachesDartWithCode9902() {
        create("b2", "");
        call("fetchAd", "b2");
        assertEquals("onAdLoadError", events.get(0)[0]);
        assertEquals("9902", ((Map<?, ?>) events.get(0)[1]).get("code"));
        assertEquals(false, call("isAvailable", "b2"));
    }

    private Object create(String uniqId, String pid) {
        new MethodChannel(messenger.peer(), "com.apexadx/banner." + uniqId).setMethodCallHandler((call, result) -> {
            events.add(new Object[]{call.method, call.arguments});
            result.success(null);
        });
        return call("create", Map.of("uniqId", uniqId, "request", Map.of("pid", pid), "width", 320.0, "height", 50.0));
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
