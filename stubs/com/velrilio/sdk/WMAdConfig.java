package com.velrilio.sdk;

/** Stand-in for the mediation ad SDK's app configuration: it carries the app's privacy controller. */
public class WMAdConfig {

    private final WMCustomController customController;

    public WMAdConfig(WMCustomController customController) {
        this.customController = customController;
    }

    public WMCustomController getCustomController() {
        return customController;
    }
}
