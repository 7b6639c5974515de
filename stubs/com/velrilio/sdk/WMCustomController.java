package com.velrilio.sdk;

/** Stand-in for the mediation ad SDK's privacy controller, which the app subclasses. */
public abstract class WMCustomController {

    public boolean isCanUseSensor() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }
}
