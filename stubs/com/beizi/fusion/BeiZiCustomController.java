package com.beizi.fusion;

/**
 * Stand-in for the BeiZi ad SDK's privacy controller: the app overrides what it wants to refuse;
 * these are the SDK's defaults.
 */
public class BeiZiCustomController {

    public boolean forbidSensor() {
        return false;
    }

    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public String getOaidVersion() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }
}
