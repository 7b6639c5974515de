/*
 * Sends ad tracking pings. Each URL template is expanded by the MacroResolver singleton against an
 * AdRequestInfo, then handed to HttpClient as a GET, as a POST with a body, or as a version-tagged
 * report. The per-event methods write the action name into the request info as its client id
 * before expanding, so that change stays on the caller's object. A one-time init ping uses the
 * configured start URL, and error pings build their own request info from the error's slot and
 * request ids.
 */
package com.zj.adx.sdk.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdRequestInfo;
import com.zj.adx.sdk.ad2.ErrorInfo;
import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.core.SdkContext;
import com.zj.adx.sdk.net.HttpClient;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class TrackingManager {
    public static final String TAG = "TrackingManager:";
    /**
     * Set by the first initTracking call that actually sends, so the init ping goes out at most
     * once.
     */
    public static final AtomicBoolean sInitialized = new AtomicBoolean();

    public static String parseTrackingUrl(String url, AdRequestInfo adRequestInfo) {
        return MacroResolver.getInstance().resolve(url, adRequestInfo);
    }

    public static void initTracking(Context context, long startTime) {
        String initTrackingUrl = QlickSdk.getConfig().getInitTrackingUrl(context);
        // compareAndSet is tested last, so a call with a negative startTime or no URL leaves the
        // flag unset and a later valid call can still send.
        if (startTime >= 0 && !TextUtils.isEmpty(initTrackingUrl)
                && sInitialized.compareAndSet(false, true)) {
            MacroResolver.getInstance().setStartTime(startTime);
            AdRequestInfo adRequestInfo = MacroResolver.getInstance().getRequestInfo();
            String processedUrl = MacroResolver.getInstance().resolve(initTrackingUrl, adRequestInfo);
            HttpClient.sendGet(new String[]{processedUrl});
        }
    }

    public static void trackGet(String url, String action, AdRequestInfo information) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // information must be non-null here; its client id is overwritten with action.
        information.setClientId(action);
        String[] resolvedUrls = {MacroResolver.getInstance().resolve(url, information)};
        String.format("DoTracking url [get] action :%s", action);
        HttpClient.sendGet(resolvedUrls);
    }

    public static void trackAllGet(Collection<String> urls, String action, AdRequestInfo information) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        information.setClientId(action);
        // The set removes duplicates, so two templates that expand to the same URL are sent once,
        // in no fixed order. Empty expansions are dropped, which trackGet does not do.
        HashSet<String> resolvedUrls = new HashSet<String>();
        for (String url : urls) {
            String resolvedUrl = MacroResolver.getInstance().resolve(url, information);
            if (!TextUtils.isEmpty(resolvedUrl)) {
                resolvedUrls.add(resolvedUrl);
            }
        }
        if (!resolvedUrls.isEmpty()) {
            String.format("DoTracking url [get] action :%s", action);
            String[] urlArray = new String[resolvedUrls.size()];
            resolvedUrls.toArray(urlArray);
            HttpClient.sendGet(urlArray);
        }
    }

    public static void trackPost(String url, String action, AdRequestInfo information, String postContent) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An empty or null body falls back to a GET through trackGet.
        if (TextUtils.isEmpty(postContent)) {
            trackGet(url, action, information);
        } else {
            information.setClientId(action);
            String resolvedUrl = MacroResolver.getInstance().resolve(url, information);
            String.format("DoTracking url [post] action :%s", action);
            HttpClient.sendPost(resolvedUrl, postContent);
        }
    }

    public static void trackAllPost(Collection<String> urls, String action, AdRequestInfo information, String postContent) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(postContent)) {
            trackAllGet(urls, action, information);
        } else {
            information.setClientId(action);
            HashSet<String> resolvedUrls = new HashSet<String>();
            for (String url : urls) {
                String resolvedUrl = MacroResolver.getInstance().resolve(url, information);
                if (!TextUtils.isEmpty(resolvedUrl)) {
                    resolvedUrls.add(resolvedUrl);
                }
            }
            if (!resolvedUrls.isEmpty()) {
                String.format("DoTracking url [post] action :%s", action);
                resolvedUrls.toArray(new String[resolvedUrls.size()]);
                // Sends one POST per distinct expanded URL, each with the same body.
                for (String eachUrl : resolvedUrls) {
                    HttpClient.sendPost(eachUrl, postContent);
                }
            }
        }
    }

    public static void trackUrl(String url, AdRequestInfo information) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String resolvedUrl = MacroResolver.getInstance().resolve(url, information);
        // The version is appended with '&', which assumes the expanded URL already has a query:
        // "...?a=1" becomes "...?a=1&version=" followed by the SDK version.
        HttpClient.report((new StringBuilder()).append(resolvedUrl).append("&version=").append(
                SdkContext.getSdkVersion()).toString());
    }

    public static void trackError(ErrorInfo errorInfo) {
        String errUrl = QlickSdk.getConfig().getErrTrackingUrl();
        if (TextUtils.isEmpty(errUrl)) {
            return;
        }
        // Builds a fresh request info from the error's slot and request ids instead of taking one
        // from a caller, and stamps no client id before expansion.
        AdRequestInfo adRequestInfo = new AdRequestInfo(errorInfo.slotId, errorInfo.requestId);
        String processedUrl = MacroResolver.getInstance().resolve(errUrl, adRequestInfo);
        HttpClient.sendGet(new String[]{processedUrl});
    }
}
