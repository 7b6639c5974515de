package com.velrilio.sdk.base;

/**
 * Stand-in for the mediation ad SDK's error templates. Adapters copy a template and fill the copy
 * with their own message and internal code; the templates themselves are never changed.
 */
public class TBError {

    public static final TBError ERROR_ADN_INIT = new TBError(600101, "ADN init error");
    public static final TBError ERROR_ADN_LOAD = new TBError(600102, "ADN load error");
    public static final TBError ERROR_ADN_NOT_READY = new TBError(600103, "ADN ad not ready");
    public static final TBError ERROR_ADN_SHOW = new TBError(600104, "ADN show error");

    private final int errorCode;
    private String message;
    private int internalCode;
    private String internalMsg;

    public TBError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TBError copy() {
        return new TBError(errorCode, message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getInternalCode() {
        return internalCode;
    }

    public void setInternalCode(int internalCode) {
        this.internalCode = internalCode;
    }

    /** The internal code as text, the form in which it travels with a WMAdapterError. */
    public String getExtraErrorCode() {
        return String.valueOf(internalCode);
    }

    public void setInternalMsg(String internalMsg) {
        this.internalMsg = internalMsg;
    }
}
