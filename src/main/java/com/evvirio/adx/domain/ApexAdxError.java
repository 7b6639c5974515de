package com.evvirio.adx.domain;

/**
 * An SDK error: code and message.
 */
public class ApexAdxError {
    private final String code;
    private final String message;

    private ApexAdxError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ApexAdxError parseErr(String code, String message) {
        return new ApexAdxError(code, message);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
