/*
 * Builds the interstitial layout from the ad's template and shows it in a FixedPopupWindow
 * centered on an activity's decor view. The constructor picks the layout through createAdLayout,
 * which first stores region, dismiss and tracking callbacks in the loader's shared AdConfig, and
 * then binds an AdTouchHandler to the layout root. showInActivity validates the activity and its
 * window token, moves the root into a new popup, attaches touch and click listeners, and reports
 * the show and the impression to the loader. clear detaches the root and dismisses the popup.
 */
package com.zj.ads.core.interstitial.api;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zj.ads.core.JuTuiAdSdk;
import com.zj.ads.core.JuTuiAdSlot;
import com.zj.ads.core.controller.AdTouchHandler;
import com.zj.ads.core.interfaces.ApiExpressAdLoadListener;
import com.zj.ads.core.interfaces.ApiExpressContainerHolder;
import com.zj.ads.core.modle.AdError;
import com.zj.ads.core.modle.AdErrorCode;
import com.zj.ads.core.modle.ApiAdData;
import com.zj.ads.core.modle.TemplateInfo;
import com.zj.ads.core.ui.FixedPopupWindow;
import com.zj.ads.core.ui.widget.AbsExpressContainer;
import com.zj.ads.core.ui.widget.BaseExpressLayout;
import com.zj.ads.core.ui.widget.CommonExpressLayout;
import com.zj.ads.core.ui.widget.ExpressRegionLayout;
import com.zj.ads.core.ui.widget.ExpressShakeLayout;

public final class InterstitialContainerHolder extends ApiExpressContainerHolder {
	/**
	 * The loader supplies the shared AdConfig and receives the show and impression notifications.
	 */
	public final InterstitialAdLoader loader;
	/**
	 * Stays null until showInActivity succeeds and is replaced by a new popup on each successful
	 * call.
	 */
	public FixedPopupWindow popupWindow;

	public InterstitialContainerHolder(InterstitialAdLoader loader, ApiAdData adData,
			ApiExpressAdLoadListener callback, JuTuiAdSlot adSlot) {
		super(adData, callback, adSlot);
		this.loader = loader;
		// With null ad data, no layout, ad view or touch handler is built.
		if (adData == null) {
			return;
		}
		BaseExpressLayout adLayout = createAdLayout(adData);
		this.adLayout = adLayout;
		this.adView = adLayout.getAdView();
		// Touches on the root are routed through clickTrackingEvent, which is the same event
		// object the loader later uses for click tracking.
		this.touchEventHandler = new AdTouchHandler(this.adLayout.getRoot(), this.clickTrackingEvent);
	}

	public static AbsExpressContainer adLayoutFrom(InterstitialContainerHolder holder) {
		return holder.adLayout;
	}

	public static AbsExpressContainer adLayoutOf(InterstitialContainerHolder holder) {
		return holder.adLayout;
	}

	public static View adViewOf(InterstitialContainerHolder holder) {
		return holder.adView;
	}

	public static ApiExpressAdLoadListener callbackOf(InterstitialContainerHolder holder) {
		return holder.callback;
	}

	public static ApiExpressAdLoadListener callbackFrom(InterstitialContainerHolder holder) {
		return holder.callback;
	}

	public static View adViewFrom(InterstitialContainerHolder holder) {
		return holder.adView;
	}

	/**
	 * Left empty because the interstitial is shown in its own popup, not in a host container.
	 */
	@Override
	public final void addViewToContainer(ViewGroup container) {
	}

	public final void showInActivity(Activity activity) {
		// Each failed check reports a single error and returns, so no popup is created.
		if (activity == null || activity.isFinishing()) {
			if (this.callback != null) {
				this.callback.onShowError(new AdError.Builder().fromAdErrorCode(
						AdErrorCode.RENDER_INVALID_CONTEXT).build());
				return;
			}
			return;
		}
		if (activity.isDestroyed()) {
			if (this.callback != null) {
				this.callback.onShowError(new AdError.Builder().fromAdErrorCode(
						AdErrorCode.RENDER_INVALID_CONTEXT).build());
				return;
			}
			return;
		}
		if (activity.getWindow() == null) {
			if (this.callback != null) {
				this.callback.onShowError(new AdError.Builder().fromAdErrorCode(
						AdErrorCode.RENDER_WINDOW_TOKEN).build());
				return;
			}
			return;
		}
		View decorView = activity.getWindow().getDecorView();
		// A popup needs the decor view's window token, which is null until the activity window is
		// attached; showing before that point is reported as RENDER_WINDOW_TOKEN.
		if (decorView == null || decorView.getWindowToken() == null) {
			com.zj.ads.common.log.AdLog.error("Window token is null, Activity may not have gained focus yet");
			if (this.callback != null) {
				this.callback.onShowError(new AdError.Builder().fromAdErrorCode(
						AdErrorCode.RENDER_WINDOW_TOKEN).build());
				return;
			}
			return;
		}
		// A view can have only one parent, so the root is removed from any earlier parent before a
		// new popup takes it.
		if (this.adLayout.getRoot() != null && this.adLayout.getRoot().getParent() != null) {
			((ViewGroup) this.adLayout.getRoot().getParent()).removeView(this.adLayout.getRoot());
		}
		// A new popup is created on each call, and its dismiss listener is bound to this holder.
		FixedPopupWindow fixedPopupWindow = new FixedPopupWindow(this.adLayout.getRoot());
		this.popupWindow = fixedPopupWindow;
		fixedPopupWindow.setDismissListener(new InterstitialPopupDismissListener(this));
		this.popupWindow.show(activity.getWindow().getDecorView(), Gravity.CENTER);
		// Listeners go on the popup's ad view when it has one; otherwise they fall back to its
		// container.
		if (this.popupWindow.getAdView() != null) {
			this.popupWindow.getAdView().setOnTouchListener(this.touchEventHandler);
			this.popupWindow.getAdView().setOnClickListener(new InterstitialViewClickListener(this));
		} else {
			this.popupWindow.getAdContainer().setOnTouchListener(this.touchEventHandler);
			this.popupWindow.getAdContainer().setOnClickListener(new InterstitialViewClickListener(this));
		}
		// The show is reported first, then the impression is tracked against the holder's ad view.
		this.loader.onAdvertShow();
		InterstitialAdLoader interstitialAdLoader = this.loader;
		interstitialAdLoader.trackImpression(((InterstitialContainerHolder) InterstitialAdLoader.containerHolderOf(interstitialAdLoader)).getAdView());
	}

	@Override
	public final void clear() {
		// Assumes getRoot is non-null whenever adLayout exists.
		if (this.adLayout != null) {
			ViewParent parent = this.adLayout.getRoot().getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(this.adLayout.getRoot());
			}
		}
		FixedPopupWindow fixedPopupWindow = this.popupWindow;
		if (fixedPopupWindow != null) {
			fixedPopupWindow.dismiss();
		}
	}

	public final BaseExpressLayout createAdLayout(ApiAdData adData) {
		// Callbacks go into the AdConfig before the layout is constructed, so the layout receives
		// a config that already carries them. Every accessor returns the same instance.
		if (InterstitialAdLoader.adConfigForPopup(this.loader) != null && adData != null) {
			InterstitialAdLoader.adConfigForRegion(this.loader).regionCallback = new InterstitialRegionCallback(this, adData);
			InterstitialAdLoader.adConfigOfDisplay(this.loader).dismissListener = new InterstitialDismissCallback(this);
			InterstitialAdLoader.adConfigOfTracking(this.loader).trackingCallback = new InterstitialTrackingCallback(this, adData);
		}
		// For example, templateType 1 gives a shake layout and 2 gives a common layout.
		// templateType 3 with styleType 8 gives a common layout, while 3 with styleType 5 gives a
		// region layout.
		if (adData.template.templateType == 1) {
			return new ExpressShakeLayout(JuTuiAdSdk.getAppContext(),
					adData, this.adSlot, InterstitialAdLoader.adConfigOfLayout(this.loader));
		}
		TemplateInfo template = adData.template;
		if (template.templateType != 3) {
			return new CommonExpressLayout(JuTuiAdSdk.getAppContext(),
					adData, this.adSlot, InterstitialAdLoader.adConfigOfShake(this.loader));
		}
		if (template.styleType == 8) {
			return new CommonExpressLayout(JuTuiAdSdk.getAppContext(),
					adData, this.adSlot, InterstitialAdLoader.adConfigOfCommon(this.loader));
		}
		return new ExpressRegionLayout(JuTuiAdSdk.getAppContext(),
				adData, this.adSlot, InterstitialAdLoader.adConfigOfRegion(this.loader));
	}
}
