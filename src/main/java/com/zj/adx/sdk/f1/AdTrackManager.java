/*
 * Sends tracking requests for an ad's events. Most send methods read one URL list from an AdData,
 * copy it, and pass it to sendResolved along with headers from buildHeaders. sendResolved runs
 * each URL through MacroReplacer and hands the batch to HttpClient.requestUrlsWithHeaders.
 * sendFirstAdTracks, sendRawTracks and the ForFirstAd methods take the first ad of an AdInfo2.
 * Timed URLs go through sendTracks, which requests the "0" key at once and passes the other keys,
 * turned into entries by parseTrackEntries, to a new TrackScheduler. A null AdData, or a null or
 * empty list, makes a send method return without a request.
 */
package com.zj.adx.sdk.f1;

import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdData;
import com.zj.adx.sdk.ad2.AdInfo2;
import com.zj.adx.sdk.tracking.MacroReplacer;
import com.zj.adx.sdk.image.CollectionUtils;
import com.zj.adx.sdk.image.CryptoUtils;
import com.zj.adx.sdk.p.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdTrackManager {
    public static final String TAG = "AdTrackManager";

    /**
     * Picks progress URLs that contain "progress=" followed by progress as a substring. For
     * progress = 25 this matches "...&progress=25".
     */
    public static void sendProgressTracks(AdInfo2 adInfo2, AdData adData, int progress) {
        if (adData == null || adData.getProgressTrackUrls() == null || adData.getProgressTrackUrls().isEmpty()) {
            return;
        }
        // Matching URLs are added to this list, which is passed to sendResolved once after the
        // loop.
        ArrayList matches = new ArrayList();
        // The test is a plain substring check on each non-null URL, so progress 2 also picks
        // "progress=25" and "progress=20", and a null list entry is skipped.
        for (int i = 0; i < adData.getProgressTrackUrls().size(); i++) {
            if (adData.getProgressTrackUrls().get(i) != null && adData.getProgressTrackUrls().get(i).contains("progress=" + progress)) {
                matches.add(adData.getProgressTrackUrls().get(i));
                adData.getProgressTrackUrls();
            }
        }
        // When nothing matched, sendResolved gets an empty list and makes no request.
        sendResolved(adInfo2, adData, buildHeaders(adData), matches);
    }

    /**
     * Uses the same selection as sendProgressTracks, run over the progress event list instead of
     * the progress track list; with progress 50 it picks URLs containing "progress=50".
     */
    public static void sendProgressEvents(AdInfo2 adInfo2, AdData adData, int progress) {
        if (adData == null || adData.getProgressEventUrls() == null || adData.getProgressEventUrls().isEmpty()) {
            return;
        }
        ArrayList matches = new ArrayList();
        for (int i = 0; i < adData.getProgressEventUrls().size(); i++) {
            if (adData.getProgressEventUrls().get(i) != null && adData.getProgressEventUrls().get(i).contains("progress=" + progress)) {
                matches.add(adData.getProgressEventUrls().get(i));
                adData.getProgressEventUrls();
            }
        }
        sendResolved(adInfo2, adData, buildHeaders(adData), matches);
    }

    /**
     * Sends the show track URLs of the first ad in adInfo2 with macros resolved; later ads in the
     * list are ignored, and a null first ad sends nothing.
     */
    public static void sendFirstAdTracks(AdInfo2 adInfo2) {
        if (adInfo2 != null && adInfo2.getAds() != null && !adInfo2.getAds().isEmpty()) {
            AdData adData = adInfo2.getAds().get(0);
            if (!(adData == null || adData.getShowTrackUrls() == null || adData.getShowTrackUrls().isEmpty())) {
                sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getShowTrackUrls()));
                adData.getShowTrackUrls();
            }
        }
    }

    /**
     * The first ad's timed map goes to sendTracks, which skips MacroReplacer, so its URLs are
     * requested as stored.
     */
    public static void sendRawTracks(AdInfo2 adInfo2) {
        if (adInfo2 != null && adInfo2.getAds() != null && !adInfo2.getAds().isEmpty()) {
            AdData adData = adInfo2.getAds().get(0);
            if (!(adData == null || adData.getTimedTrackUrls() == null || adData.getTimedTrackUrls().isEmpty())) {
                sendTracks(buildHeaders(adData), adData.getTimedTrackUrls());
            }
        }
    }

    public static void sendImpressionTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getImpressionTrackUrls() != null && !adData.getImpressionTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getImpressionTrackUrls()));
            adData.getImpressionTrackUrls();
        }
    }

    public static void sendClickTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getClickTrackUrls() != null && !adData.getClickTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getClickTrackUrls()));
            adData.getClickTrackUrls();
        }
    }

    /**
     * Uses the close track list; sendCloseTracksForFirstAd reads the separate ad close track list.
     */
    public static void sendCloseTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getCloseTrackUrls() != null && !adData.getCloseTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getCloseTrackUrls()));
            adData.getCloseTrackUrls();
        }
    }

    public static void sendDownloadTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getDownloadTrackUrls() != null && !adData.getDownloadTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getDownloadTrackUrls()));
            adData.getDownloadTrackUrls();
        }
    }

    public static void sendInstallTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getInstallTrackUrls() != null && !adData.getInstallTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getInstallTrackUrls()));
            adData.getInstallTrackUrls();
        }
    }

    public static void sendPlayTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getPlayTrackUrls() != null && !adData.getPlayTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getPlayTrackUrls()));
            adData.getPlayTrackUrls();
        }
    }

    /**
     * Sends up to two batches, end URLs first and then ad close URLs, each with its own header
     * map; a null or empty list skips just its own batch.
     */
    public static void sendEndTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null) {
            if (!(adData.getEndTrackUrls() == null || adData.getEndTrackUrls().isEmpty())) {
                sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getEndTrackUrls()));
                adData.getAdCloseTrackUrls();
            }
            if (!(adData.getAdCloseTrackUrls() == null || adData.getAdCloseTrackUrls().isEmpty())) {
                sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getAdCloseTrackUrls()));
                adData.getAdCloseTrackUrls();
            }
        }
    }

    public static void sendStartTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getStartTrackUrls() != null && !adData.getStartTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getStartTrackUrls()));
            adData.getStartTrackUrls();
        }
    }

    public static void sendErrorTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getErrorTrackUrls() != null && !adData.getErrorTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getErrorTrackUrls()));
            adData.getErrorTrackUrls();
        }
    }

    /**
     * Turns a delay map into scheduler entries. Each key made of digits becomes the delay in
     * milliseconds and its value list becomes the entry's URLs; other keys are dropped. For
     * example, {"1000": [a], "x": [b]} gives one entry with time 1000 and urls [a]. A null or
     * empty map gives an empty list.
     */
    public static List<TrackScheduler.Entry> parseTrackEntries(Map<String, List<String>> map) {
        ArrayList entries = new ArrayList();
        if (!CollectionUtils.isEmptyMap(map)) {
            Iterator<Map.Entry<String, List<String>>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<String>> next = it.next();
                if (!(next == null || !TextUtils.isDigitsOnly(next.getKey()))) {
                    TrackScheduler.Entry entry = new TrackScheduler.Entry();
                    entry.time = Long.valueOf(next.getKey()).longValue();
                    // The value list itself is stored, not a copy, so later changes to it show in
                    // the entry.
                    entry.urls = next.getValue();
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    public static void sendViewTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getViewTrackUrls() != null && !adData.getViewTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getViewTrackUrls()));
            adData.getViewTrackUrls();
        }
    }

    /**
     * Makes the same request as sendPlayTracks, for the first ad of adInfo2.
     */
    public static void sendPlayTracksForFirstAd(AdInfo2 adInfo2) {
        if (adInfo2 != null && adInfo2.getAds() != null && !adInfo2.getAds().isEmpty()) {
            AdData adData = adInfo2.getAds().get(0);
            if (adData != null && adData.getPlayTrackUrls() != null && !adData.getPlayTrackUrls().isEmpty()) {
                sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getPlayTrackUrls()));
                adData.getPlayTrackUrls();
            }
        }
    }

    /**
     * Reads the ad close track list, the same list sendEndTracks sends as its second batch, not
     * the list sendCloseTracks uses.
     */
    public static void sendCloseTracksForFirstAd(AdInfo2 adInfo2) {
        if (adInfo2 != null && adInfo2.getAds() != null && !adInfo2.getAds().isEmpty()) {
            AdData adData = adInfo2.getAds().get(0);
            if (adData != null && adData.getAdCloseTrackUrls() != null && !adData.getAdCloseTrackUrls().isEmpty()) {
                sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getAdCloseTrackUrls()));
                adData.getAdCloseTrackUrls();
            }
        }
    }

    /**
     * Each call builds a new map. It stays empty for a null ad or an empty user agent; otherwise
     * User-Agent holds the user agent as returned by CryptoUtils.urlEncode.
     */
    public static HashMap<String, String> buildHeaders(AdData adData) {
        HashMap<String, String> headers = new HashMap<>();
        if (!(adData == null || TextUtils.isEmpty(adData.getUserAgent()))) {
            headers.put("User-Agent", CryptoUtils.urlEncode(adData.getUserAgent()));
        }
        return headers;
    }

    /**
     * headers holds the request headers, and delayUrls maps delay keys to URLs.
     */
    public static void sendTracks(Map<String, String> headers, Map<String, List<String>> delayUrls) {
        if (!CollectionUtils.isEmptyMap(delayUrls)) {
            // URLs under key "0" are sent right away; the other keys are scheduled by delay.
            HashMap timedUrls = new HashMap(delayUrls);
            // Removing from the copy leaves the caller's map unchanged; immediateUrls is null when
            // there is no "0" key.
            List immediateUrls = (List) timedUrls.remove("0");
            // The other keys run on a fresh scheduler with DEFAULT_FILTER, which accepts every
            // entry, and its requests go through HttpClient.requestUrls without these headers. For
            // {"0": [a], "3000": [b]}, a is requested now and b about 3000 ms later.
            if (!timedUrls.isEmpty()) {
                new TrackScheduler(TrackScheduler.DEFAULT_FILTER).schedule(parseTrackEntries(timedUrls));
            }
            if (!CollectionUtils.isEmptyCollection(immediateUrls)) {
                HttpClient.requestUrlsWithHeaders(headers, immediateUrls);
            }
        }
    }

    /**
     * Sends the same show track list as sendFirstAdTracks, but for the AdData passed in rather
     * than the first ad.
     */
    public static void sendShowTracks(AdInfo2 adInfo2, AdData adData) {
        if (adData != null && adData.getShowTrackUrls() != null && !adData.getShowTrackUrls().isEmpty()) {
            sendResolved(adInfo2, adData, buildHeaders(adData), new ArrayList(adData.getShowTrackUrls()));
            adData.getShowTrackUrls();
        }
    }

    /**
     * Resolves one URL the same way sendResolved does for each element of a batch.
     */
    public static String resolveMacros(String url, AdInfo2 adInfo2, AdData adData) {
        return MacroReplacer.getInstance().replace(url, adInfo2, adData);
    }

    /**
     * Resolved URLs keep the input order, one output per input, and the whole batch goes to
     * HttpClient in one call; a null or empty list sends nothing.
     */
    public static void sendResolved(AdInfo2 adInfo2, AdData adData, Map<String, String> headers, List<String> urls) {
        if (urls != null && urls.size() > 0) {
            ArrayList resolved = new ArrayList();
            for (String url : urls) {
                resolved.add(MacroReplacer.getInstance().replace(url, adInfo2, adData));
            }
            HttpClient.requestUrlsWithHeaders(headers, resolved);
        }
    }
}
