/*
 * Filters ad creatives by region using a geo id fetched asynchronously through a GeoSource. start
 * fetches once and schedules one more fetch two minutes later on a daemon Timer. Every fetch that
 * yields no id schedules another, so retries continue every two minutes until an id arrives. A
 * successful fetch schedules nothing further. matches reads geoIds, the fetched id plus two
 * coarser rounded values. UrlGeoSource supplies the id from a JSON endpoint.
 */
package com.zj.adx.sdk.geo;

import android.text.TextUtils;

import com.zj.adx.sdk.ad2.AdCreative;
import com.zj.adx.sdk.http.HttpCallback;
import com.zj.adx.sdk.http.HttpClient;
import com.zj.adx.sdk.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按地理位置过滤广告。创意的 geo id 列表为空时不限地区；
 * 否则仅当与本机 geo_id 及其按 10000、100 取整后的值有交集时才通过。
 */
public class GeoFilter implements Filter {

    public static final String LOG_TAG = "GeoFilter:";

    private long geoId;
    /**
     * Null until the first successful fetch. Until then, matches rejects every creative that lists
     * any geo id.
     */
    private List<Long> geoIds;

    public GeoFilter(GeoSource source) {
        this.geoSource = source;
    }

    @Override
    public boolean matches(AdCreative creative) {
        // A null or empty list on the creative means no regional limit.
        if (creative.getGeoIds() == null || creative.getGeoIds().size() == 0) {
            return true;
        }
        if (geoIds == null) {
            return false;
        }
        // Example: geo id 110105 gives [110105, 110000, 110100], so a creative listing 110000
        // matches.
        for (Long geoId : geoIds) {
            if (creative.getGeoIds().contains(geoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Daemon timer, so it never keeps the process alive. One per filter, shared by every refresh.
     */
    private final Timer timer = new Timer(true);

    private void scheduleRefresh() {
        // Each call schedules one more one-shot fetch on the filter's timer, after 120000 ms (2
        // minutes).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchGeo();
            }
        }, 2 * 60 * 1000);
    }

    @Override
    public boolean start() {
        fetchGeo();
        scheduleRefresh();
        return true;
    }

    private GeoSource geoSource;

    private void fetchGeo() {
        geoSource.fetch(new GeoCallback() {
            @Override
            public void onResult(Long geoId) {
                // A null id keeps the previous geoIds, so matching continues on the last known
                // region.
                if (geoId != null) {
                    GeoFilter.this.geoId = geoId;
                    // buildGeoIds finishes the list before it is assigned here.
                    geoIds = buildGeoIds(geoId);
                    String.format("fetchGeo, %d", GeoFilter.this.geoId);
                } else {
                    scheduleRefresh();
                }
            }
        });
    }

    /**
     * Uses truncating long division: 110105 / 10000 * 10000 = 110000, and 110105 / 100 * 100 =
     * 110100.
     */
    private List<Long> buildGeoIds(Long geoId) {
        List<Long> ids = new ArrayList<>();
        ids.add(geoId);
        ids.add(geoId / 10000 * 10000);
        ids.add(geoId / 100 * 100);
        return ids;
    }

    public interface GeoSource {
        void fetch(GeoCallback callback);
    }

    public interface GeoCallback {
        void onResult(Long geoId);
    }

    public static class UrlGeoSource implements GeoSource {
        private String url;
        private String saId;

        public UrlGeoSource(String url, String saId) {
            this.url = url;
            this.saId = saId;
        }

        @Override
        public void fetch(final GeoCallback callback) {
            // An empty URL reports null at once, which makes the filter retry later.
            if (TextUtils.isEmpty(url)) {
                callback.onResult(null);
                return;
            }
            HttpRequest request = new HttpRequest(url);
            request.method = "GET";
            request.headers.put("SA", saId);
            request.callback = new HttpCallback() {

                @Override
                public void onResponse(HttpRequest request, int statusCode, String rsp) {
                    // A status other than 1, a non-zero code, a missing "code", "geo" or "geo_id",
                    // or invalid JSON all report null.
                    if (statusCode != 1) {
                        String.format("Query url fail:%s", url);
                        callback.onResult(null);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        int code = jsonObject.getInt("code");
                        if (code != 0) {
                            String logInfo = "Query url fail:%s, code:%d";
                            String.format(logInfo, url, code);
                            callback.onResult(null);
                            return;
                        }
                        JSONObject info = jsonObject.getJSONObject("geo");
                        long geoId = info.getLong("geo_id");
                        callback.onResult(geoId);
                    } catch (JSONException ignored) {
                        callback.onResult(null);
                    }
                }

                @Override
                public boolean shouldRetry(HttpRequest request) {
                    // No HTTP-level retry; repeat attempts come only from the filter's timer.
                    return false;
                }
            };
            HttpClient.execute(request);
        }
    }
}
