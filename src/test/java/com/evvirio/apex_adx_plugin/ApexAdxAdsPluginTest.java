/*
 * Drives the main plug-in channel from the Dart side and checks the effects on the SDK's
 * singletons. setup starts the SDK, preloads the interstitial and full-screen ads, stores the user
 * id and fetches a configuration, while an empty appId only logs. A GDPR status of "1" becomes
 * ACCEPT, setupCsj answers a boolean, and methods the channel lacks answer notImplemented. Each
 * test gets a fresh AdDartSide with printing off.
 */
package com.evvirio.apex_adx_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApexAdxAdsPluginTest {

    private AdDartSide dart;

    /** Attaches the plug-in as the engine does; the Dart side calls the main channel. */
    @Before
    public void attach() {
        dart = new AdDartSide(false);
    }

    @Test
    public void setupStartsTheSdkPreloadsAndKeepsTheFetchedConfiguration() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress to build the config URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            // The body echoes the request's query string, so the stored configuration shows which
            // query the SDK sent.
            byte[] body = ("{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the SDK's configuration fetch at the local server. The property is cleared in
        // finally so later tests never reach a stopped server.
        System.setProperty(ApexAdxHttp.CONFIG_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("appId", "app-1");
            args.put("interstitialId", "inter-1");
            args.put("fullScreenId", "full-1");
            args.put("userId", "user-1");
            Object reply = call("setup", args);

            assertEquals("success", dart.replyKind);
            // setup answers success with a null value rather than a result.
            assertNull(reply);
            assertEquals("app-1", WindMillAd.sharedAds().getAppId());
            assertTrue(WindMillAd.sharedAds().isAdult());
            assertTrue(ApexAdxPreviously.instance().getPrevInterstitialAd().isReady());
            assertTrue(ApexAdxPreviously.instance().getPrevFullScreenAd().isReady());
            assertEquals("user-1", Apex.getUserId());
            // The configuration is stored after setup has already answered, so the test polls
            // every 20 ms for up to 5 seconds. On a timeout the value stays null and the assertion
            // below fails.
            long deadline = System.currentTimeMillis() + 5000;
            while (ApexAdxStorage.getInstance().getConfig("app-1") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // The stored value is the raw response body, and its query is "appId=app-1".
            assertEquals("{\"query\":\"appId=app-1\"}", ApexAdxStorage.getInstance().getConfig("app-1"));
        } finally {
            System.clearProperty(ApexAdxHttp.CONFIG_URL_PROPERTY);
            server.stop(0);
        }
    }

    @Test
    public void setupWithAnEmptyAppIdOnlyLogs() {
        // The app id is read first, so the check below shows that an empty appId left it unchanged
        // even though the reply is still success.
        String appIdBefore = WindMillAd.sharedAds().getAppId();
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "");
        call("setup", args);

        assertEquals("success", dart.replyKind);
        assertEquals(appIdBefore, WindMillAd.sharedAds().getAppId());
        assertTrue(ShadowLog.getLogsForTag("ApexAdxLog").stream()
                .anyMatch(log -> log.msg.equals("SDK initialization failed: AppId cannot be empty")));
    }

    @Test
    public void gdprStatusOneAcceptsConsent() {
        // Starting from DENIED means an ACCEPT read afterwards can only come from this call.
        ApexAdx.getInstance().setGDPRStatus(ConsentStatus.DENIED);
        Map<String, Object> args = new HashMap<>();
        args.put("status", "1");
        call("setGDPRStatus", args);

        assertEquals("success", dart.replyKind);
        assertEquals(WindMillConsentStatus.ACCEPT, WindMillAd.sharedAds().getUserGDPRConsentStatus());
    }

    @Test
    public void setupCsjAnswersTrueWhenTheSdkStartsAndFalseWhenItFails() {
        Map<String, Object> args = new HashMap<>();
        args.put("appId", "csj-1");
        assertEquals(true, call("setupCsj", args));
        // With appId "" the reply is still success, but its value is false, so a failed start is
        // carried in the value and not as an error.
        args.put("appId", "");
        Object failed = call("setupCsj", args);
        assertEquals("success", dart.replyKind);
        assertEquals(false, failed);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // setBundleId is answered with success, while a method the channel doesn't know, such as
        // loadSomething, is answered with notImplemented.
        call("setBundleId", null);
        assertEquals("success", dart.replyKind);
        call("loadSomething", null);
        assertEquals("notImplemented", dart.replyKind);
    }

    private Object call(String method, Object args) {
        return dart.call(ApexAdxAdsPlugin.CHANNEL, method, args);
    }
}
