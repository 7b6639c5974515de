/*
 * Fetches a remote configuration string over HTTP and hands the plain-text payload to a
 * FetchCallback. fetch resolves macros in the URL and posts the JSON body built by
 * buildRequestBody. On a status-1 response it runs parseResponse to pull out the "data" field,
 * then decrypt when the SDK config asks for encryption. Failures always reach the callback's
 * onError. Some failures also report code 50008 to the optional ErrorListener.
 */
package com.zj.adx.sdk.config;

import android.net.Uri;
import android.text.TextUtils;

import com.zj.adx.sdk.api.QlickSDKConfig;
import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.ad2.AdRequestInfo;
import com.zj.adx.sdk.image.CryptoUtils;
import com.zj.adx.sdk.tracking.MacroResolver;
import com.zj.adx.sdk.http.HttpCallback;
import com.zj.adx.sdk.http.HttpClient;
import com.zj.adx.sdk.http.HttpRequest;
import com.zj.adx.sdk.listener.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigFetcher {
    private final String name;
    private final String sourceName;
    private final ErrorListener listener;
    
    public ConfigFetcher(String name, ErrorListener listener, String sourceName) {
        this.name = name;
        this.listener = listener;
        this.sourceName = sourceName;
    }
    
    /**
     * Returns "" when there is no global config. A media id with a non-digit character, or an
     * empty key token, throws; the catch turns that into a 50008 report and an "" body. An empty
     * media id passes isDigitsOnly but then fails in Long.valueOf and lands in the same catch.
     */
    public String buildRequestBody() {
        try {
            QlickSDKConfig config = QlickSdk.getConfig();
            if (config == null) return "";
            String mediaId = config.getMediaId().trim();
            if (!TextUtils.isDigitsOnly(mediaId)) {
                throw new RuntimeException("请检查MediaID格式化是否正确");
            }
            if (TextUtils.isEmpty(config.getKeyToken())) throw new RuntimeException("keyToken is null");
            // mediaId is sent as a JSON number, so a configured "00123" goes out as 123.
            JSONObject json = new JSONObject()
                    .put("mediaId", Long.valueOf(mediaId))
                    .put("mediaSecret",config.getMediaSecret())
                    .put("appId", config.getAppId());
            return json.toString();
        }catch (Exception e){
            if (listener != null) {
                listener.onError(50008, "解析请求参数异常");
            }
        }
        return "";
    }
    public interface FetchCallback {
        void onSuccess(String data);
        void onError(String error);
    }
    
    /**
     * 公共接口：从网络读取配置
     * @param localOrUrl 配置地址
     * @param callback 结果回调
     */
    public void fetch(String localOrUrl, final FetchCallback callback) {
        String errorMsg = "";
        // A null or empty URL fails before any request is made. The listener gets 50008 and the
        // callback gets the same message.
        if(TextUtils.isEmpty(localOrUrl)){
            errorMsg = sourceName + " url无效";
            if (listener != null) {
                listener.onError(50008, errorMsg);
            }
            callback.onError(errorMsg);
            return;
        }
        // Macros are resolved against a fresh, empty AdRequestInfo. The resolved URL is the one
        // sent, used for the Host header and quoted in error messages.
        final String requestUrl = MacroResolver.getInstance().resolve(localOrUrl, new AdRequestInfo());
        // buildRequestBody runs before sending. If it fails, it has already reported 50008 and the
        // request still goes out with an "" body.
        HttpClient.execute(requestUrl, buildRequestBody(), new HttpCallback() {
            // Sets Host to the URL's authority (host, plus port when present) and always returns
            // false. A URL with no authority only reports 50008 and leaves Host unset.
            @Override
            public boolean shouldRetry(HttpRequest request) {
                try {
                    String host = Uri.parse(requestUrl).getAuthority();
                    if(TextUtils.isEmpty(host)) throw new RuntimeException("Invalid authority");
                    request.headers.put("Host", host);
                }catch (Exception e){
                    if (listener != null) {
                        listener.onError(50008, sourceName + " 请求参数无效");
                    }
                }
                return false;
            }
            
            @Override
            public void onResponse(HttpRequest request, int statusCode, String rsp) {
                // Status 1 is the only value treated as success. Any other status goes straight to
                // onError with the URL.
                if (statusCode == 1) {
                    String logInfo = String.format("Load with code:%d", statusCode);
                    if (!TextUtils.isEmpty(rsp)) {
                        // parseResponse gives null for an unusable body and "" when "data" is
                        // absent; both count as "no data" here.
                        String encryptedData = parseResponse(rsp);
                        if (!TextUtils.isEmpty(encryptedData)) {
                            // An empty decryption result reports to both the listener and the
                            // callback. A non-empty one is passed on as the final payload.
                            String decryptedPolicy = decrypt(encryptedData);
                            if (!TextUtils.isEmpty(decryptedPolicy)) {
                                callback.onSuccess(decryptedPolicy);
                            } else {
                                if (listener != null) {
                                    listener.onError(50008, sourceName+" 数据解密失败");
                                }
                                callback.onError(
                                        String.format("%s parsing failed on url:%s", sourceName, requestUrl));
                            }
                        } else {
                            logInfo = "%s Load failed on url:%s, no data";
                            callback.onError(String.format(logInfo, sourceName, requestUrl));
                        }
                    } else {
                        logInfo = "%s Load failed on url:%s, empty response";
                        callback.onError(String.format(logInfo, sourceName, requestUrl));
                    }
                } else {
                    String logInfo = "%s Load failed on url:%s";
                    callback.onError(String.format(logInfo, sourceName, requestUrl));
                }
            }
        });
    }
    /**
     * With isRequestEncrypt set, the payload is decrypted with the media secret, and an exception
     * in CryptoUtils.decrypt yields null. Otherwise the input is returned unchanged.
     */
    private String decrypt(String encryptedPolicy) {
        String decryptedPolicy = null;
        if(QlickSdk.getConfig().isRequestEncrypt()) {
            try {
                decryptedPolicy = CryptoUtils.decrypt(encryptedPolicy, QlickSdk.getConfig().getMediaSecret());
            } catch (Exception e) {
                e.getMessage();
            }
        }else {
            decryptedPolicy = encryptedPolicy;
        }
        return decryptedPolicy;
    }

    /**
     * Accepts the body when "success" is true or "code" is 0; a missing code counts as -1.
     * Example: {"code":0,"data":"abc"} gives "abc", while {"success":false,"code":2} or invalid
     * JSON gives null.
     */
    private String parseResponse(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            int code = json.optInt("code", -1);
            if (json.optBoolean("success", false) || code == 0) {
                return json.optString("data");
            }
        } catch (JSONException e) {
            e.getMessage();
        }
        return null;
    }
}
