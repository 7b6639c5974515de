package com.velrilio.sdk.custom;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the mediation ad SDK stand-in: what its custom splash, interstitial, reward and native
 * adapter bases share. The SDK sets the bidding state before loadAd; the reports go to the
 * listener that the host sets.
 */
public abstract class WMCustomAdapterBase {

    /** -1: no bidding, 0: server-side header bidding, 1: client bidding. */
    private int biddingType = -1;
    /** Seconds. */
    private int bidTimeout;
    private String hbResponseStr;
    private WMAdapterReportListener reportListener;

    public abstract void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    /** The SDK keeps nothing of its own for an adapter, so there is nothing to release here. */
    public void destroyAd() {
    }

    public Object getChannelObject() {
        return null;
    }

    public Map<String, Object> getMediaExtraOption() {
        return new HashMap<>();
    }

    public void notifyBiddingResult(WMBidResult bidResult) {
    }

    public int getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(int biddingType) {
        this.biddingType = biddingType;
    }

    public int getBidTimeout() {
        return bidTimeout;
    }

    public void setBidTimeout(int bidTimeout) {
        this.bidTimeout = bidTimeout;
    }

    public String getHbResponseStr() {
        return hbResponseStr;
    }

    public void setHbResponseStr(String hbResponseStr) {
        this.hbResponseStr = hbResponseStr;
    }

    public WMAdapterReportListener getReportListener() {
        return reportListener;
    }

    public void setReportListener(WMAdapterReportListener reportListener) {
        this.reportListener = reportListener;
    }

    protected void report(String call, Object... args) {
        if (reportListener != null) {
            reportListener.onReport(call, args);
        }
    }

    public void callLoadFail(WMAdapterError error) {
        report("callLoadFail", error);
    }

    public void callLoadBiddingSuccess(BidPrice bidPrice) {
        report("callLoadBiddingSuccess", bidPrice);
    }

    public void callLoadSuccess() {
        report("callLoadSuccess");
    }
}
