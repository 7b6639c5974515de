/*
 * Holds a base class for delegates that an activity drives by hand. The activity passes itself in
 * through setActivity and then calls the matching method here from each of its own lifecycle
 * callbacks, so subclasses work through the stored activity reference.
 */
package cn.jy.ad.sdk.jyact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The delegate that BaseAdActivity hands its lifecycle to. Every callback does nothing by default,
 * and onBackPressed consumes nothing, so a delegate overrides only what it needs.
 */
public abstract class JYTD {

    /**
     * Null until setActivity runs, so any override that reads it needs setActivity to have been
     * called first.
     */
    protected Activity mActivity;

    /**
     * Each call replaces the stored reference, so a delegate passed to a new activity sees only
     * the latest one.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called before the activity's super.onCreate.
     */
    public void onBeforeCreate(Bundle savedInstanceState, Intent intent) {
    }

    /**
     * Called after the activity's super.onCreate; intent is null if getIntent threw.
     */
    public void onAfterCreate(Bundle savedInstanceState, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttachedToWindow() {
    }

    /**
     * @return true if the delegate consumed the back press; the activity then skips its own.
     */
    public boolean onBackPressed() {
        // With this default the press falls through to the activity; an override changes that for
        // every press it answers true to.
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onDetachedFromWindow() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
