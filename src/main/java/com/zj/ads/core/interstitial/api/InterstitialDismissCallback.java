/*
 * Handles dismissal of the layout. It marks the holder complete, then closes the popup right away
 * if the loader has already been notified; otherwise it closes it only when there is no navigation
 * callback or the layout root is still attached.
 */
package com.zj.ads.core.interstitial.api;

import com.zj.ads.common.utils.ViewUtils;
import com.zj.ads.core.interfaces.AdNavigationCallback;
import com.zj.ads.core.modle.AdDismissListener;
import com.zj.ads.core.ui.FixedPopupWindow;

public final class InterstitialDismissCallback implements AdDismissListener {
	public final InterstitialContainerHolder holder;

	public InterstitialDismissCallback(InterstitialContainerHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onDismiss(int reason) {
		InterstitialContainerHolder holder = this.holder;
		// This is set before any early return, so every dismissal marks the holder complete.
		holder.hadCompleteOfCount = true;
		if (InterstitialAdLoader.hadNotifyCallbackOf(holder.loader)) {
			FixedPopupWindow popup = holder.popupWindow;
			if (popup != null) {
				popup.dismiss();
			}
			return;
		}
		if (InterstitialContainerHolder.adLayoutFrom(holder) == null) {
			return;
		}
		AdNavigationCallback navigationCallback = this.holder.loader.getNavigationCallback();
		boolean isAttached = ViewUtils.isViewAttached(InterstitialContainerHolder.adLayoutOf(this.holder).getRoot());
		// For example, with a navigation callback set and the root already detached, the popup is
		// left open.
		if (navigationCallback == null || isAttached) {
			FixedPopupWindow popup = this.holder.popupWindow;
			if (popup != null) {
				popup.dismiss();
			}
		}
	}
}
