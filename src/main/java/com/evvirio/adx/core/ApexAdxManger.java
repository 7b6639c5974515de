/*
 * One shared holder for SDK-wide switches, created once.
 */
package com.evvirio.adx.core;

/**
 * SDK-wide switches; ApexAdx sets debug, ApexAdxLog reads it.
 */
public class ApexAdxManger {
    private static final ApexAdxManger mInstance = new ApexAdxManger();

    /**
     * False until set; ApexAdxLog.d reads it on every call.
     */
    public boolean debug;

    private ApexAdxManger() {
    }

    public static ApexAdxManger getInstance() {
        return mInstance;
    }
}
