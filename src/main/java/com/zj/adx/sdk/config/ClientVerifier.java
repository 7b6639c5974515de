/*
 * Verifies the client against verifyUrl and, on success, stores the returned policyUrl and
 * configUrl in the shared QlickSdk config before handing control to the delegate Verifier.
 * doVerify builds a JSON body from the SDK config, posts it, and reads a nested "data" object from
 * the reply. When a policyUrl is already configured, the delegate starts at once and the post only
 * refreshes the stored URLs. Otherwise the delegate waits for the post to succeed. Each failure
 * path reports code 50008 to the ErrorListener when one is set, and failures after the post also
 * reset policyUrl to empty.
 */
package com.zj.adx.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.zj.adx.sdk.api.QlickSDKConfig;
import com.zj.adx.sdk.api.QlickSdk;
import com.zj.adx.sdk.image.DeviceInfo;
import com.zj.adx.sdk.http.HttpCallback;
import com.zj.adx.sdk.http.HttpClient;
import com.zj.adx.sdk.http.HttpRequest;
import com.zj.adx.sdk.listener.ErrorListener;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 校验客户端并获取 policyUrl 与 configUrl
 */
public class ClientVerifier implements Verifier {

    /**
     * Next verifier in the chain; it runs only once a policyUrl is known, either already
     * configured or just fetched by doVerify.
     */
    public Verifier delegate;
    public final String verifyUrl;
    /**
     * Long-lived error sink; every failure in this class reports to it with code 50008 when it is
     * non-null.
     */
    public final ErrorListener callback;
    public Context context;

    public ClientVerifier(Context context, Verifier delegate, String verifyClientUrl, ErrorListener callback) {
        this.delegate = delegate;
        this.verifyUrl = verifyClientUrl;
        this.callback = callback;
        this.context = context;
    }

    /**
     * Returns the JSON body for the verify request, or "" when the SDK config is missing or any
     * field is invalid. doVerify treats "" as failure. mediaId must be all digits and keyToken
     * non-empty, and a failure here also reports 50008 to callback when one is set.
     */
    public final String buildPolicyParams(Context context) {

        // A null config returns "" without reporting to callback, unlike the field checks below,
        // which report through the catch.
        QlickSDKConfig config = QlickSdk.getConfig();

        if (config == null) {
            return "";
        }
        try {
            String mediaIdText = config.getMediaId().trim();

            // Example: " 123 " trims to "123" and passes; "12a" throws here, and "" passes this
            // check but makes Long.valueOf throw, so both end in the catch with 50008.
            if (!TextUtils.isDigitsOnly(mediaIdText)) {
                throw new RuntimeException("请检查MediaID格式化是否正确");
            }

            Long mediaId = Long.valueOf(mediaIdText);
            String keyToken = config.getKeyToken();

            if (TextUtils.isEmpty(keyToken)) {
                throw new RuntimeException("keyToken is null");
            }

            // appPkgName comes from the context passed in, so the caller's context decides which
            // package is reported.
            return new JSONObject()
                    .put("mediaId", mediaId)
                    .put("token", keyToken)
                    .put("appId",config.getAppId())
                    .put("appPkgName", DeviceInfo.getPackageName(context))
                    .toString();
        } catch (Exception e) {
            if (callback != null)
                callback.onError(50008, "解析Policy Verify参数异常");
        }
        return "";
    }

    @Override
    public void verify(VerifyCallback resultCallback) {
        // verify adds nothing on top of doVerify, so both entry points behave the same.
        doVerify(resultCallback);
    }

    @Override
    public void doVerify(VerifyCallback resultCallback) {
        // An empty verifyUrl stops here and reports only to callback; resultCallback is not
        // invoked on this path, so a caller waiting on it gets no answer.
        if (TextUtils.isEmpty(verifyUrl)) {
            if (callback != null)
                callback.onError(50008, "verify url is empty");
            return;
        }
        String policyParams = buildPolicyParams(context);

        // An empty body means the config is missing or invalid, and the else branch reports that
        // to both listeners.
        if (!policyParams.isEmpty()) {
            // getConfig is non-null here because buildPolicyParams could only return a body after
            // reading the config.
            String policyUrl = QlickSdk.getConfig().getPolicyUrl();

            /*
              这里要特殊说明下
              如果policyUrl 不为空 直接验证下一步的请求 如果policyUrl 为空表示策略URL未配置 需要重新通过 mediaID等参数获取
             */
            Verifier next = delegate;

            // With a policyUrl already set, the delegate starts now and next is cleared, so the
            // success handler below does not run it a second time.
            if (!TextUtils.isEmpty(policyUrl) && delegate != null) {
                delegate.doVerify(resultCallback);
                next = null;
            }

            // Effectively final copy so the anonymous HttpCallback can capture the chosen next
            // step.
            Verifier finalNext = next;

            HttpClient.post(verifyUrl,
                    buildPolicyParams(context), new HttpCallback() {
                        @Override
                        public void onResponse(HttpRequest request, int code, String response) {
                            // Only code 1 is handled as success; any other code resets policyUrl
                            // and reports "Policy url 获取失败" to both listeners.
                            if (code == 1) {
                                try {
                                    JSONObject json = new JSONObject(response);

                                    // "data" is read as text and parsed again, so the reply can
                                    // carry it either as a nested object or as a JSON-encoded
                                    // string.
                                    String dataText = json.getString("data");

                                    JSONObject data = new JSONObject(dataText);

                                    String configUrl = data.optString("configUrl");

                                    String policyUrl = data.optString("policyUrl");

                                    // Both URLs must be non-empty; either one missing throws into
                                    // the catch, so a half-filled pair is never stored.
                                    if (TextUtils.isEmpty(configUrl)) {
                                        throw new RuntimeException();
                                    }
                                    if (TextUtils.isEmpty(policyUrl)) {
                                        throw new RuntimeException();
                                    }
                                    // The pair is written only after both checks pass, so loaders
                                    // that run next read matching URLs.
                                    QlickSdk.getConfig().setPolicyUrl(policyUrl);
                                    QlickSdk.getConfig().setConfigUrl(configUrl);

                                    // 获取成功后执行下一步校验
                                    if (finalNext != null) {
                                        finalNext.doVerify(resultCallback);
                                    }
                                } catch (Exception e) {
                                    // Clearing policyUrl makes the next doVerify hold the delegate
                                    // until this request succeeds, instead of starting it early.
                                    QlickSdk.getConfig().setPolicyUrl("");
                                    if (resultCallback != null) {
                                        resultCallback.onError("解析Policy Verify结果失败");
                                    }
                                    if (callback != null) {
                                        callback.onError(50008,
                                                "解析Policy Verify结果失败");
                                    }
                                }
                            } else {
                                QlickSdk.getConfig().setPolicyUrl("");

                                if (resultCallback != null) {
                                    resultCallback.onError("Policy url 获取失败");
                                }
                                if (callback != null) {
                                    callback.onError(50008,
                                            "Policy url 获取失败");
                                }
                            }
                        }

                        @Override
                        public boolean beforeSend(HttpRequest request) {
                            if (!TextUtils.isEmpty(request.body)) {
                                // Content-Length counts UTF-8 bytes rather than chars: {"a":"中"}
                                // is 9 chars but 11 bytes.
                                long contentLength = request.body.getBytes(Charset.forName("UTF-8")).length;
                                request.headers.put("Content-Length", String.valueOf(contentLength));
                            }
                            // The JSON content type is set even when the body is empty and no
                            // Content-Length was added.
                            request.headers.put("Content-Type", "application/json");
                            return false;
                        }
                    });

        }else {
            // policyParams is always "" on this branch, so the message ends right after the colon.
            String message = "Policy 请求参数异常 ：" + policyParams;
            if (callback != null)
                callback.onError(50008, message);
            if(resultCallback != null) resultCallback.onError(message);
        }

    }

}
