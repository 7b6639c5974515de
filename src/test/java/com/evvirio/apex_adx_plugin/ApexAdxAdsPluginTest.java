package com.evvirio.apex_adx_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvirio.adx.ApexAdx;
import com.evvirio.adx.ApexAdxPreviously;
import com.evvirio.adx.ApexAdxStorage;
import com.evvirio.adx.enums.ConsentStatus;
import com.evvirio.adx.http.ApexAdxHttp;
import com.evvirio.adx.req.Apex;
import com.sun.net.httpserver.HttpServer;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.LocalBinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewRegistry;

@RunWith(RobolectricTestRunner.class)
public class ApexAdxAdsPluginTest {

    private MethodChannel dart;

    /** Attaches the plug-in as the engine does and opens the main channel on the Dart side. */
    @Before
    public void attach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBinaryMessenger messenger = new LocalBinaryMessenger();
        ApexAdxAdsPlugin plugin = new ApexAdxAdsPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, new PlatformViewRegistry()));
        plugin.onAttachedToActivity(() -> activity);
        dart = new MethodChannel(messenger.peer(), ApexAdxAdsPlugin.CHANNEL);
    }

    @Test
    public void setupStartsTheSdkPreloadsAndKeepsTheFetchedConfiguration() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(ApexAdxHttp.CONFIG_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("appId", "app-1");
            args.put("interstitialId", "inter-1");
            args.put("fullScreenId", "full-1");
            args.put("userId", "user-1");
            Reply reply = call("setup", args);

            assertEquals("success", reply.kind);
            assertNull(reply.value);
            assertEquals("app-1", WindMillAd.sharedAds().getAppId());
            assertTrue(WindMillAd.sharedAds().isAdult());
            assertTrue(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());
            assertTrue(ApexAdxPreviously.instance().getPrevFullScreenAd().isReady());
            assertEquals("user-1", Apex.getUserId());
            long deadline = System.currentTimeMillis() + 5000;
            while (ApexAdxStorage.getInstance().getConfig("app-1") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals("{\"query\":\"appId=app-1\"}", ApexAdxStorage.getInstance().getConfig("app-1"));
        } finally {
            System.clearProperty(ApexAdxHttp.CONFIG_URL_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void setupWithAnEmptyAppIdOnlyLogs() {
        String appIdBefore = WindMillAd.sharedAds().getAppId();
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "");
        Reply reply = call("setup", args);

        assertEquals("success", reply.kind);
        assertEquals(appIdBefore, WindMillAd.sharedAds().getAppId());
        assertTrue(ShadowLog.getLogsForTag("ApexAdxLog").stream()
                .anyMatch(log -> log.msg.equals("SDK initialization failed: AppId cannot be empty")));
    }

    @Test
    public void gdprStatusOneAcceptsConsent() {
        ApexAdx.getInstance().setGDPRStatus(ConsentStatus.DENIED);
        Map<String, Object> args = new HashMap<>();
        args.put("status", "1");
        Reply reply = call("setGDPRStatus", args);

        assertEquals("success", reply.kind);
        assertEquals(WindMillConsentStatus.ACCEPT, WindMillAd.sharedAds().getUserGDPRConsentStatus());
    }

    @Test
    public void setupCsjAnswersTrueWhenTheSdkStartsAndFalseWhenItFails() {
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "csj-1");
        assertEquals(true, call("setupCsj", args).value);
        args.put("appId", "");
        Reply failed = call("setupCsj", args);
        assertEquals("success", failed.kind);
        assertEquals(false, failed.value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertEquals("success", call("setBundleId", null).kind);
        assertEquals("notImplemented", call("loadSomething", null).kind);
    }

    private Reply call(String method, Object args) {
        Reply reply = new Reply();
        dart.invokeMethod(method, args, reply);
        return reply;
    }

    private static class Reply implements MethodChannel.Result {
        String kind = "none";
        Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
