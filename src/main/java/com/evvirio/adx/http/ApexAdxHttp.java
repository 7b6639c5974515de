/*
 * Builds a GET address from a base set outside the code and a parameter map, fetches it, and
 * stores the UTF-8 reply body in ApexAdxStorage. queryConfig reads the base, then starts a thread
 * that calls query, then get, then saveConfig. Failures of the fetch are logged rather than thrown
 * back to the caller.
 */
package com.evvirio.adx.http;

import android.text.TextUtils;

import com.evvirio.adx.ApexAdxStorage;
import com.evvirio.adx.utils.ApexAdxLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the SDK's remote configuration. The address comes from the system property
 * {@value #CONFIG_URL_PROPERTY}; the parameters go into its query string.
 */
public class ApexAdxHttp {
    public static final String CONFIG_URL_PROPERTY = "apexadx.config.url";
    /**
     * Applies separately to connecting and to each read, so a slow reply can take longer than 10
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns at once: the request runs on its own thread and the reply body is kept in the storage
     * under params' appId. Without an address it only logs.
     */
    public static void queryConfig(ApexAdxStorage storage, HashMap<String, Object> params) {
        String url = System.getProperty(CONFIG_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            ApexAdxLog.e("No configuration address set (" + CONFIG_URL_PROPERTY + "), configuration not fetched");
            return;
        }
        // A new thread on every call; two calls for the same appId race, and the reply that
        // finishes last is the one kept.
        new Thread(() -> {
            try {
                // params is read on the worker thread, so the caller should leave the map
                // unchanged after the call; a missing appId is stored under the string "null".
                storage.saveConfig(String.valueOf(params.get("appId")), get(url + query(url, params)));
            } catch (IOException e) {
                ApexAdxLog.e("SDK configuration fetch failed: " + e.getMessage());
            }
        }, "ApexAdxHttp").start();
    }

    private static String query(String url, Map<String, Object> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The first pair gets '?' unless the base already has a query, then '&'. A base ending
            // in /cfg with {appId=a1, os=android} gives ?appId=a1&os=android, while a base already
            // holding ?v=2 gives &appId=a1&os=android. Pairs come in HashMap order, and an empty
            // map gives "".
            query.append(query.length() == 0 && !url.contains("?") ? '?' : '&')
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return query.toString();
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Any status but 200 becomes an IOException, so nothing is stored for that call.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
