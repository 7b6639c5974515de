package com.velrilio.sdk.base;

/** Stand-in for the error that a custom adapter reports to the mediation ad SDK. */
public class WMAdapterError {

    private final int errorCode;
    private final String extraErrorCode;
    private final String message;

    public WMAdapterError(int errorCode, String message) {
        this(errorCode, null, message);
    }

    public WMAdapterError(int errorCode, String extraErrorCode, String message) {
        this.errorCode = errorCode;
        this.extraErrorCode = extraErrorCode;
        this.message = message;
    }

    public String getExtraErrorCode() {
        return extraErrorCode;
    }

    @Override
    public String toString() {
        return "WMAdapterError{" + errorCode + ", " + extraErrorCode + ", " + message + "}";
    }
}
