package cn.jy.ad.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.function.Function;

import cn.jy.ad.sdk.jyact.JYTD;
import standin.StandInViews;

/**
 * Stand-in for the ad SDK's manager (not served by any registry), written from BaseAdActivity's calls:
 * it hands the activity a plain delegate that shows a solid grey view with "Ad", and logs the errors
 * the activity reports. setDelegateFactory lets the caller choose the delegate instead.
 */
public class AdSdkManager {

    private static final String TAG = "AdSdkManager";
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private Function<Activity, JYTD> delegateFactory;

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    /** null goes back to the plain delegate. */
    public void setDelegateFactory(Function<Activity, JYTD> factory) {
        delegateFactory = factory;
    }

    public JYTD createDelegate(Activity activity) {
        if (delegateFactory != null) {
            return delegateFactory.apply(activity);
        }
        return new JYTD() {
            @Override
            public void onAfterCreate(Bundle savedInstanceState, Intent intent) {
                mActivity.setContentView(StandInViews.solid(mActivity, "Ad", 0xFF455A64));
            }
        };
    }

    public void reportError(int code, Throwable throwable) {
        Log.e(TAG, "error " + code, throwable);
    }
}
