package com.velrilio.sdk.models;

/** Stand-in for the auction outcome that the mediation ad SDK hands to an adapter. */
public class WMBidResult {

    public boolean isWin;
    public String winEcpm;
    public String loseReason;

    public WMBidResult(boolean isWin, String winEcpm, String loseReason) {
        this.isWin = isWin;
        this.winEcpm = winEcpm;
        this.loseReason = loseReason;
    }
}
