/*
 * Handles a banner click, acting only when the banner has ad info and its container exists and is
 * VISIBLE. It then marks the ad info as clicked, fires click tracking and a click report, and
 * notifies the banner's ad listener if one is set. Any exception is logged instead of propagating.
 */
package com.zj.adlib;

import android.view.View;

import java.util.HashMap;

public final class BannerClickListener implements ClickHandler {
    public final BannerView banner;

    public BannerClickListener(BannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onBannerClick() {
        try {
            BannerView banner;
            if ((banner = this.banner).adInfo != null) {
                View container = banner.container;
                boolean visible = false;
                // An INVISIBLE, GONE or null container drops the click.
                if (container != null && container.getVisibility() == View.VISIBLE) {
                    visible = true;
                }

                if (visible) {
                    AdInfo adInfo = this.banner.adInfo;
                    adInfo.clickFlag = "1";
                    // A fresh Tracker replaces the previous one on each click before tracking
                    // runs.
                    adInfo.tracker = new Tracker();
                    Tracker.track(adInfo, "click", new HashMap());
                    ReportHelper.reportClick(this.banner.adInfo);
                    if (this.banner.adListener != null) {
                        this.banner.adListener.onBannerAdClick();
                    }
                }
            }

        } catch (Throwable e) {
            Logger.log(e);
        }
    }
}
