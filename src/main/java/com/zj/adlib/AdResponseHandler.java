/*
 * Turns a finished network response for an ad request into a call on the listener: onSuccess with
 * built ads, or onFailure with an AdError code and a message. A successful, non-empty response is
 * decrypted with the SDK's app secret if it is marked encrypted, then decoded as a protobuf
 * ServerResponse, wrapped in ParsedResponse and routed by its server code. Non-success or empty
 * responses become request-unknown or data-empty failures. Any throwable along the way is caught
 * and turned into a request-exception failure.
 */
package com.zj.adlib;

import android.content.SharedPreferences;
import android.util.Log;

import com.zj.adlib.api.AdError;

import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

public final class AdResponseHandler implements ResponseCallback {
    public final AdRequest request;
    public final ResponseListener listener;

    public AdResponseHandler(AdRequest request, ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public final void onResponse(NetworkResponse response) {
        AdRequest request = this.request;
        ResponseListener listener = this.listener;

        try {
            int errCode;
            String message;
            // Only a success status with at least one byte of data reaches decoding; anything else
            // goes to the else branch below.
            if (response.isSuccess() && response.data != null && response.data.length != 0) {
                byte[] bytes = response.data;
                // An encrypted response decrypts response.body rather than data, and a null
                // decrypt result falls through to the data-empty failure further down.
                if (response.encrypted) {
                    bytes = Crypto.decrypt(response.body, ZJADSdk.getInstance().getAppSecret());
                }

                if (bytes != null) {
                    ServerResponse decoded;
                    try {
                        // A decode failure is logged and reported, then ends the call as a request
                        // exception with the decoder's message appended.
                        decoded = (ServerResponse) ServerResponse.ADAPTER.decode(bytes);
                    } catch (Exception e) {
                        Logger.log(e);
                        ErrorReporter.report(e);
                        AdError error = AdError.ERROR_REQUEST_EXCEPTION;
                        errCode = error.getErrorCode();
                        message = error.getMessage() + ": Protobuf decode exception - " + e.getMessage();
                        String placement = request.config.placement;
                        listener.onFailure(errCode, message);
                        return;
                    }

                    // With debug logging on, the decoded response is also saved in AppPrefs under
                    // the trimmed slot id; errors here are only logged so they never stop
                    // delivery.
                    if (Logger.debugEnabled) {
                        try {
                            Logger.debug("server返回数据  " + decoded + "  \n");
                            String key = StringUtils.trim(request.config.slotId).toString();
                            String value = decoded.toString();
                            SharedPreferences.Editor editor = AppPrefs.get().edit();
                            editor.putString(key, value);
                            editor.commit();
                        } catch (Throwable e) {
                            Logger.warn(Log.getStackTraceString(e));
                        }
                    }

                    ParsedResponse serverResponse = new ParsedResponse(decoded);
                    int code = serverResponse.code;
                    // Code 0 succeeds only if ads are present; code 0 with a null or empty list is
                    // reported as no ad.
                    if (code == 0) {
                        if (serverResponse.ads != null && !serverResponse.ads.isEmpty()) {
                            ArrayList ads = serverResponse.ads;
                            int size = ads.size();
                            for (int i = 0; i < size; i++) {
                                AdItem item = (AdItem) ads.get(i);
                                // The ttl is in seconds and becomes an absolute expiry in
                                // milliseconds, for example ttl 30 at now 1,000,000 gives
                                // 1,030,000; a ttl of zero or less gives -1.
                                item.expireTime = serverResponse.ttl > 0L ? serverResponse.ttl * 1000L + System.currentTimeMillis() : -1L;
                            }

                            // Expiry times are stamped on the items before AdBuilder builds the
                            // result.
                            listener.onSuccess(AdBuilder.build(serverResponse, request.config), request.config);
                            return;
                        }

                        AdError noAd = AdError.ERROR_NO_AD;
                        errCode = noAd.getErrorCode();
                        message = noAd.getMessage();
                        String placement = request.config.placement;
                        listener.onFailure(errCode, message);
                        return;
                    }

                    AdError error;
                    String placement;
                    // Non-zero codes: 4017 and 4018 map to the price-reason error, 1010 to no ad,
                    // and any other code to response-code-not-0, each message formatted with the
                    // server code.
                    if (code != 4017 && code != 4018) {
                        if (code == 1010) {
                            error = AdError.ERROR_NO_AD;
                            errCode = error.getErrorCode();
                            message = AdRequest.formatError(serverResponse.code, error.getMessage());
                            placement = request.config.placement;
                            listener.onFailure(errCode, message);
                            return;
                        }

                        error = AdError.ERROR_RESPONSE_CODE_NOT_0;
                        errCode = error.getErrorCode();
                        message = AdRequest.formatError(serverResponse.code, error.getMessage());
                        placement = request.config.placement;
                        listener.onFailure(errCode, message);
                        return;
                    }

                    error = AdError.ERROR_RESPONSE_PRICE_REASON;
                    errCode = error.getErrorCode();
                    message = AdRequest.formatError(serverResponse.code, error.getMessage());
                    placement = request.config.placement;
                    listener.onFailure(errCode, message);
                    return;
                }

                errCode = AdError.ERROR_SERVER_DATA_EMPTY.getErrorCode();
                message = "Decrypt failed or data empty";
                String placement = request.config.placement;
                listener.onFailure(errCode, message);
            } else {
                byte[] data = response.data;
                if (data != null && data.length != 0) {
                    AdError error = AdError.ERROR_REQUEST_UNKNOWN;
                    // In the code chain, ConnectException and NoRouteToHostException are tested
                    // before their parent SocketException, so for example a zero status with a
                    // SocketTimeoutException reports 410003 and a plain SocketException reports
                    // 410009.
                    errCode = error.getErrorCode();
                    // A zero status code is replaced by a code derived from the network exception type
                    message = error.getMessage() + "   code = " + (response.code != 0 ? response.code : (response.throwable instanceof UnknownHostException ? 410001 : (response.throwable instanceof ConnectException ? 410002 : (response.throwable instanceof SocketTimeoutException ? 410003 : (response.throwable instanceof SSLException ? 410004 : (response.throwable instanceof MalformedURLException ? 410005 : (response.throwable instanceof NoRouteToHostException ? 410006 : (response.throwable instanceof ProtocolException ? 410007 : (response.throwable instanceof HttpRetryException ? 410008 : (response.throwable instanceof SocketException ? 410009 : 410000)))))))))) + "  message = " + response.message + "  data = " + response.body;
                    String placement = request.config.placement;
                    listener.onFailure(errCode, message);
                } else {
                    // Covers non-success responses whose data is null or has zero length.
                    AdError error = AdError.ERROR_SERVER_DATA_EMPTY;
                    errCode = error.getErrorCode();
                    message = error.getMessage();
                    String placement = request.config.placement;
                    listener.onFailure(errCode, message);
                }
            }
        } catch (Throwable e) {
            // Catch-all, so a failure in decryption, parsing or building reaches the listener as a
            // request exception with the stack trace in its message.
            Logger.warn(e.getMessage());
            AdError error = AdError.ERROR_REQUEST_EXCEPTION;
            int errCode = error.getErrorCode();
            String message = error.getMessage() + Log.getStackTraceString(e);
            String placement = request.config.placement;
            listener.onFailure(errCode, message);
        }

    }
}
