/*
 * Callbacks a banner receives. Only the load and auto-refresh failures carry an error and
 * placement id; the rest carry nothing.
 */
package com.evvirio.adx.listener;

import com.evvirio.adx.domain.ApexAdxError;

/**
 * Banner ad events, relayed by ApexAdxBanner.
 */
public interface ApexAdxBannerListener {
    void onAdLoadSuccess(String placementId);

    void onAdLoadError(ApexAdxError error, String placementId);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdAutoRefreshed();

    void onAdAutoRefreshFail(ApexAdxError error, String placementId);
}
